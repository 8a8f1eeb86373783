/*
 * Uploads a recorded voice file to a voice server over one TCP connection and reports the outcome
 * to a UI Handler; run() is meant for a worker thread. run() connects, retrying once after a
 * connect timeout by requesting the server address again, then does a version check and a login,
 * streams the file in 8192-byte chunks each tagged with its position, and reads a reply carrying a
 * voice id. setUploadFileName must be called before run(). The handler gets what=1 on success, 0
 * on failure, 3 on a timeout and 2 from cancelUpload(), which closes the shared stream and socket
 * fields to abort run().
 */
package com.evtatra.voicechat.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.model.VoiceIdBean;
import com.evtatra.voicechat.util.ByteUtils;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.VoiceChatLog;
import com.evtatra.voicechat.vcinterface.VoiceChatInterface;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class UploadVoice implements Runnable
{
    /**
     * Receives every outcome of run() and cancelUpload() as a what code; it is used without a null
     * check, so it must be set through the constructor.
     */
    private Handler uiHandler = null;

    private Socket socket = null;

    private String amrfileName;

    private String wavfileName;

    /**
     * Fixed at 12 bytes by the constructor; one read() fills at most this many bytes of the login
     * reply.
     */
    private byte[] loginReceive = null;

    /**
     * Sized to the number of bytes the final reply actually returned, so the voice id is parsed
     * without trailing unread bytes.
     */
    private byte[] voiceReceive = null;

    /**
     * Fixed at 16 bytes by the constructor for the version-check reply.
     */
    private byte[] versionReceive = null;

    private File file = null;

    private FileInputStream fileInputStream = null;

    // 分块数
    private int nChunkCount;

    /**
     * Set only when the final reply has its success flag, so after a failed upload it still holds
     * the previous value.
     */
    public long voiceID;

    /**
     * True only from a successful login until the finally block, so it reads false while
     * connecting and during the handshake.
     */
    public boolean isUploading = false;

    /**
     * These three stream fields are shared with cancelUpload(), which closes them from another
     * thread; run()'s finally nulls each one after closing it.
     */
    InputStream inputStream = null;

    OutputStream outputStream = null;

    DataOutputStream dos = null;

    private Context context;

    /**
     * 构造函数，初始化相关参数
     */
    public UploadVoice(Handler uihandler, Context context)
    {
        this.context = context;
        loginReceive = new byte[12];
        versionReceive = new byte[16];
        uiHandler = uihandler;
    }

    /**
     * Only amrfile is opened, sent and renamed by run(); wavfile is stored here alone.
     */
    public void setUploadFileName(String amrfile, String wavfile)
    {
        this.amrfileName = amrfile;
        this.wavfileName = wavfile;
    }

    public void run()
    {
        VoiceChatLog.d("---------------------连接服务器2---------------------");
        try {
            // 先创建客户端套接字
            socket = new Socket();
            // Disables Nagle's algorithm so the small handshake messages are sent at once instead
            // of being held back for coalescing.
            socket.setTcpNoDelay(true);
            // 设置读取超时
            socket.setSoTimeout(VoiceMessageParam.SOCKET_READ_TIMEOUT);
            // 连接服务器
            SocketAddress address = new InetSocketAddress(VoiceMessageParam.voiceIp,
                    VoiceMessageParam.voicePort);
            // Only a connect timeout is retried; any other connect failure goes to the outer catch
            // and reports 0.
            try {
                // 连接服务器2
                socket.connect(address, VoiceMessageParam.CONNECT_TIMEOUT);
            }
            catch(SocketTimeoutException e) {
                // The timed-out socket is closed before the field is replaced, so its resources
                // are not left open.
                socket.close();

                VoiceChatLog.d("连接服务器2超时，重新去请求服务器2的ip和端口");
                GetVoiceServerIp getIpInstance = new GetVoiceServerIp(VoiceMessageParam.GameID,
                        VoiceMessageParam.ZoneID, VoiceChatInterface.getAppName(), VoiceChatInterface
                                .getAppVersion());
                // Called directly on this thread, not started as a thread, so the retry below
                // reads VoiceMessageParam.voiceIp and voicePort only after it returns.
                getIpInstance.run();

                // 连接服务器2
                socket = new Socket(VoiceMessageParam.voiceIp, VoiceMessageParam.voicePort);
                socket.setTcpNoDelay(true);
            }

            // 创建连接输入流
            inputStream = socket.getInputStream();
            // 创建连接输出流
            outputStream = socket.getOutputStream();
            // Wraps the same socket stream, so bytes written through dos and through outputStream
            // share one connection and one order.
            dos = new DataOutputStream(outputStream);

            // 验证版本
            byte[] versionSend = ReqVoiceMessage.setReqVersionMsg();
            outputStream.write(ReqVoiceMessage.setMsgSizeHead(versionSend));
            outputStream.flush();

            // 读取验证版本返回数据
            inputStream.read(versionReceive);
            ByteUtils.dumpMemory("验证版本接收的数据", versionReceive);
            // The size check is only logged; whether to continue is decided by getLoginSuccess
            // alone.
            VoiceChatLog.d(RtnVoiceMessage.checkReceiveDataSize(versionReceive) ? "验证版本返回数据正确"
                    : "验证版本返回数据错误");

            // 验证版本结果
            if(RtnVoiceMessage.getLoginSuccess(versionReceive))
            {
                // 发送登录信息
                byte[] loginSend = ReqVoiceMessage.setReqLogin(VoiceMessageParam.SERVER_TYPE_UPLOAD);
                // The login names SERVER_TYPE_UPLOAD, and it is sent only after the version check
                // succeeds, because the server replies in this fixed order.
                dos.write(ReqVoiceMessage.setMsgSizeHead(loginSend));
                dos.flush();

                // 读取登录验证返回数据
                inputStream.read(loginReceive);
                ByteUtils.dumpMemory("登陆录音服务器接收的数据：", loginReceive);
                VoiceChatLog.d(RtnVoiceMessage.checkReceiveDataSize(loginReceive) ? "验证返回数据正确"
                        : "验证返回数据错误");

                // 确认是否登陆成功
                if(RtnVoiceMessage.getLoginSuccess(loginReceive))
                {
                    VoiceChatLog.d("---------------------服务器2连接成功---------------------");
                    VoiceChatLog.d("---------------------开始发送录音---------------------");
                    isUploading = true;
                    file = new File(amrfileName);
                    fileInputStream = new FileInputStream(file);
                    long voiceLength = file.length();
                    VoiceChatLog.d("voiceLength = " + voiceLength);

                    // 计算分块数
                    if(voiceLength > 0) {
                        // Example: a 20000-byte file gives 20000 / 8192 = 2, and the remainder of
                        // 3616 raises it to 3; an 8192-byte file stays at 1. A 0-byte file leaves
                        // the field unchanged, so on a new instance no chunk is sent and run()
                        // goes straight to reading the reply.
                        nChunkCount = (int)(voiceLength / 8192);
                    }
                    if(voiceLength % 8192 != 0)
                    {
                        nChunkCount++;
                    }

                    // 分块发送录音文件
                    int data_len = 0;
                    int len = 0;
                    int nLeft = 0;
                    byte[] dataSend;
                    byte[] abyData = new byte[8192];

                    // Each chunk is read fully from the file, wrapped with its position flag and
                    // written before the next one starts.
                    for(int i = 0; i < nChunkCount; i++) {
                        if((i + 1) == nChunkCount) {
                            // For the 20000-byte example the last chunk gets 20000 - 2 * 8192 =
                            // 3616 bytes; every other chunk is 8192.
                            data_len = (int)(voiceLength - ((nChunkCount - 1) * 8192));
                        }
                        else {
                            data_len = 8192;
                        }

                        nLeft = data_len;
                        byte[] dataNew = new byte[nLeft];

                        // A file read may return fewer bytes than asked, so reading continues at
                        // offset len until the whole chunk is in abyData.
                        while(nLeft > 0) {
                            int read = -1;
                            try {
                                // An exception here leaves read at -1, which the check below
                                // treats like end of file.
                                read = fileInputStream.read(abyData, len, nLeft);
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                            // A failed read or a file shorter than its length ends the upload.
                            if(read < 0) {
                                uiHandler.sendEmptyMessage(0);
                                // Returning still runs the finally block, so the file and socket
                                // are closed on this path too.
                                return;
                            }
                            len += read;
                            nLeft -= read;
                        }

                        // abyData is reused for every chunk, so only the first dataNew.length
                        // bytes belong to this one.
                        System.arraycopy(abyData, 0, dataNew, 0, dataNew.length);
                        VoiceChatLog.i("第" + (i + 1) + "次上传，本次上传的数据长度为" + dataNew.length);

                        // The single-chunk case is tested first, so a one-chunk file is sent with
                        // flag 3 rather than 2 or 1. A 3-chunk file is sent with flags 1, 0 and 2
                        // in that order.
                        if(1 == nChunkCount){
                            VoiceChatLog.i("只发一个数据包");
                            dataSend = ReqVoiceMessage.setUploadVoiceMsg(dataNew, 3);
                        }
                        else if((i + 1) == nChunkCount) {
                            VoiceChatLog.i("最后一个数据包");
                            dataSend = ReqVoiceMessage.setUploadVoiceMsg(dataNew, 2);
                        }
                        else if(i == 0) {
                            VoiceChatLog.i("第一个数据包");
                            dataSend = ReqVoiceMessage.setUploadVoiceMsg(dataNew, 1);
                        }
                        else {
                            VoiceChatLog.i("中间数据包");
                            dataSend = ReqVoiceMessage.setUploadVoiceMsg(dataNew, 0);
                        }

                        // 发送录音
                        dos.write(dataSend);
                        dos.flush();
                        ByteUtils.dumpMemory("录音分块发送的数据是", dataSend);
                        // Resets the write offset so the next chunk fills abyData from index 0.
                        len = 0;
                    }
                    // One read of up to 19 bytes is taken as the whole reply; -1 means the server
                    // closed the connection without answering.
                    byte[] replyBuffer = new byte[19];
                    int recvLen = inputStream.read(replyBuffer);
                    if(recvLen != -1) {
                        voiceReceive = new byte[recvLen];
                        System.arraycopy(replyBuffer, 0, voiceReceive, 0, recvLen);
                        ByteUtils.dumpMemory("上传成功返回的数据是:", voiceReceive);

                        VoiceIdBean voiceIdBean = RtnVoiceMessage.getVoiceId(voiceReceive);
                        // A reply without the success flag is a failed upload.
                        if(voiceIdBean.isRtnFlag()) {
                            voiceID = voiceIdBean.getVoiceID();
                        }
                        else {
                            uiHandler.sendEmptyMessage(0);
                            VoiceChatLog.e("---------------------服务器2上传文件失败---------------------");
                            // Returns without renaming the file or posting what=1; the finally
                            // block still closes everything.
                            return;
                        }
                        VoiceChatLog.d("voiceIdBean = " + voiceIdBean);

                        // 上传成功后，需要将amr文件重命名为<VoiceID>.amr的格式
                        FileUtils.renameFile(amrfileName, FileUtils.VOICE_DATA_DIR + voiceID +
                                ".amr");
                        VoiceChatLog.d("renameFile " + amrfileName + " to " + FileUtils.VOICE_DATA_DIR +
                                voiceID + ".amr");

                        // 发送上传成功的消息
                        Bundle bundle = new Bundle();
                        // The duration comes from the shared static FileUtils.duration, not from
                        // this upload's file.
                        bundle.putLong("id", voiceIdBean.getVoiceID());
                        bundle.putInt("duration", FileUtils.duration);
                        Message msg = new Message();
                        msg.setData(bundle);
                        // what=1 is the only success code; its Bundle carries "id" and "duration".
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                        VoiceChatLog.d("---------------------上传成功---------------------");
                    }
                    // 上传失败
                    else {
                        uiHandler.sendEmptyMessage(0);
                        VoiceChatLog.e("---------------------服务器2上传文件失败---------------------");
                    }
                }
                else {
                    uiHandler.sendEmptyMessage(0);
                    VoiceChatLog.e("---------------------服务器2登陆失败---------------------");
                }
            }
            else {
                uiHandler.sendEmptyMessage(0);
                VoiceChatLog.e("---------------------服务器2验证版本失败---------------------");
            }
        }
        catch(Exception e) {
            // Example: a read that waits longer than SOCKET_READ_TIMEOUT throws
            // SocketTimeoutException and reports 3; any other exception, including one caused by
            // cancelUpload() closing the socket, reports 0.
            if(e instanceof SocketTimeoutException) {
                // 网络超时
                uiHandler.sendEmptyMessage(3);
            }
            else {
                uiHandler.sendEmptyMessage(0);
            }
            VoiceChatLog.e("UploadVoice Exception", e);
        }
        finally
        {
            // Runs on every exit, including the early returns and exceptions, so the flag never
            // stays true after run() ends.
            isUploading = false;
            try
            {
                // Each close has its own try so one failing close does not skip the ones after it;
                // nulling the field lets cancelUpload() skip streams already closed here.
                if(null != fileInputStream)
                {
                    fileInputStream.close();
                    fileInputStream = null;
                }
            }
            catch(IOException e1)
            {
                VoiceChatLog.e("amr文件读取流关闭异常！");
            }
            try
            {
                if(null != inputStream)
                {
                    inputStream.close();
                    inputStream = null;
                }
            }
            catch(IOException e1)
            {
                VoiceChatLog.e("socket读取流关闭异常！");
            }
            try
            {
                if(null != dos)
                {
                    dos.close();
                    dos = null;
                }
            }
            catch(IOException e1)
            {
                VoiceChatLog.e("data输出流关闭异常");
            }
            try
            {
                if(null != outputStream)
                {
                    outputStream.close();
                    outputStream = null;
                }
            }
            catch(IOException e1)
            {
                VoiceChatLog.e("socket输出流关闭异常！");
            }
            try
            {
                if(null != socket)
                {
                    socket.close();
                    socket = null;
                }
            }
            catch(IOException e1)
            {
                VoiceChatLog.e("socket关闭异常！");
            }
        }
    }

    /**
     * Closing the socket from another thread makes a blocked read or write in run() throw. The
     * handler can then receive this 2 as well as the 0 sent by run(). Streams that run() has not
     * opened yet are skipped; the first close wakes run(), whose finally may null the other streams
     * before they are reached here.
     */
    public void cancelUpload()
    {
        // One shared try, so an exception from one close skips the closes after it.
        try
        {
            if(null != dos) dos.close();
            if(null != inputStream) inputStream.close();
            if(null != outputStream) outputStream.close();
            if(null != socket) socket.close();
        }
        catch(IOException | NullPointerException e)
        {
            e.printStackTrace();
        }
        // Sent even when no upload was running or nothing was open, so the handler can get 2 after
        // run() has already finished.
        uiHandler.sendEmptyMessage(2);
    }
}
