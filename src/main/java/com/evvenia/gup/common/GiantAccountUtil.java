/*
 * Keeps the saved account list and the visitor record as text files in a per-game, per-channel
 * file under the app's private files directory, and moves such files there from older locations on
 * external storage. createFileDir and createAccountFile build the target path, which
 * getAccountInfo and getVisitorFromFile read and updateAccountInfo and saveVisitorToFile fully
 * overwrite. readFileDataToDB and readDBDataToFile copy the account list between that file and
 * DBManager in either direction. checkStoreAccountInfo copies old files in only when neither new
 * file exists yet. Errors are printed and swallowed, so callers get null, an empty list or an
 * empty string instead of an exception.
 */
package com.evvenia.gup.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于处理账号相关的文件存储路径
 *
 */
public class GiantAccountUtil {

    //旧的路径，其中的账号文件会被迁移
    private static String OLD_FILE_SAVE_PATH = "/com.evvenia.gup";

    /**
     * Directory name appended to getFilesDir(); checkStoreAccountInfo also looks for it at the
     * external storage root as a second fallback.
     */
    private static String FILE_SAVE_PATH = "/com.giant.gamesdk";
    /**
     * Region marker placed before the channel id in file names when ZTGiantTools.isOverseas() is
     * true.
     */
    private static String FILE_SAVE_ABD_NAME = "abd_";
    /**
     * Prefixes start with "/" because they are concatenated onto a directory File's string form;
     * e.g. files dir + "/com.giant.gamesdk" + "/giant_" + "12" + "_" + "3" + ".json" for game 12,
     * channel 3.
     */
    private static String FILE_SAVE_GIANT_NAME = "/giant_";
    private static String FILE_SAVE_VISITOR_NAME = "/visitor_";
    private static String FILE_SAVE_FORMAT = ".json";

    //创建应用私有目录(账号信息不放在其他应用可读写的SD卡上)
    private static File createFileDir(Context context) {
        // The result of mkdirs is ignored, so the returned File may name a directory that does not
        // exist; null comes back only if an exception is thrown.
        try {
            File giantstation = new File(context.getFilesDir() + FILE_SAVE_PATH);
            if (!giantstation.exists()) {
                giantstation.mkdirs();
            }
            return giantstation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 创建存放账号信息的文件
    private static File createAccountOldFile(Context context, String fileName) {
        // Builds a name from prefix and game id alone, with no channel or region part, e.g.
        // "/giant_12.json".
        File giantstation = createFileDir(context);
        File file = null;
        String accountFileName = null;
        try {
            // 获取game_id的值
            String gameId = IZTLibBase.getUserInfo().get("game_id");
            if (TextUtils.isEmpty(gameId)) {
                // Falls back to the game id stored in shared preferences when the current user
                // info has none.
                gameId = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "game_id");
            }
            accountFileName = fileName + gameId + FILE_SAVE_FORMAT;
            if (giantstation != null) {
                File fileLogin = new File(giantstation + accountFileName);
                if (!fileLogin.exists()) {
                    fileLogin.createNewFile();
                }
                file = fileLogin;
            } else {

                file = new File(context.getFilesDir(), accountFileName);
            }
        } catch (IOException e) {
            // If the file cannot be created, a File directly under the files directory is returned
            // without being created.
            e.printStackTrace();
            try {
                file = new File(context.getFilesDir(), accountFileName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return file;
    }

    // 创建存放账号信息的文件
    private static File createAccountFile(Context context, String fileName) {
        File giantstation = createFileDir(context);
        File file = null;
        String accountFileName = null;
        try {
            // 获取game_id的值
            String gameId = IZTLibBase.getUserInfo().get("game_id");
            if (TextUtils.isEmpty(gameId)) {
                gameId = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "game_id");
            }
            // Concatenating with "" turns the platform value into a string before the emptiness
            // check.
            String channelConfigID = IZTLibBase.getInstance().getPlatform() + "";
            if (TextUtils.isEmpty(channelConfigID)) {
                channelConfigID = ZTSharedPrefs.getString(context, "channel_id");
            }
            //针对不同的地域文件生成名字不同
            try{
                // For game 12 and channel 3 this gives "/giant_12_abd_3.json" overseas and
                // "/giant_12_3.json" otherwise, so the two regions never share a file.
                if (ZTGiantTools.isOverseas()) {
                    accountFileName = fileName + gameId + "_" + FILE_SAVE_ABD_NAME +channelConfigID + FILE_SAVE_FORMAT;
                }else {
                    accountFileName = fileName + gameId + "_"+ channelConfigID + FILE_SAVE_FORMAT;
                }
            }catch (Throwable e){
                accountFileName = fileName + gameId + "_"+ channelConfigID + FILE_SAVE_FORMAT;
            }

            if (giantstation != null) {
                File fileLogin = new File(giantstation + accountFileName);
                if (!fileLogin.exists()) {
                    // Reading also creates an empty file as a side effect, so callers see length 0
                    // instead of a missing file.
                    fileLogin.createNewFile();
                }
                file = fileLogin;
            } else {
                file = new File(context.getFilesDir(), accountFileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                file = new File(context.getFilesDir(), accountFileName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return file;
    }

    // 获取本地所有账号信息
    public static List<AccountBean> getAccountInfo(Context context) {
        InputStream in = null;
        BufferedReader reader = null;
        StringBuilder buffer = null;

        // Starting from an empty list means a missing or empty file, or a parse failure, still
        // returns an empty list.
        List<AccountBean> list = new ArrayList<>();
        try {
            File accountFile = createAccountFile(context, FILE_SAVE_GIANT_NAME);
            if (accountFile != null && accountFile.length() > 0) {

                in = new FileInputStream(accountFile);
                reader = new BufferedReader(new InputStreamReader(in));
                buffer = new StringBuilder();
                String line;
                // readLine drops line breaks and the lines are joined with nothing between them,
                // which keeps the JSON intact.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                Gson gson = new Gson();
                list = gson.fromJson(buffer.toString(),
                        new TypeToken<List<AccountBean>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // 更新本地账号信息(从数据库中获取最新的数据)
    private static void updateAccountInfo(Context context, String newInfo) {
        File accountFile = createAccountFile(context, FILE_SAVE_GIANT_NAME);
        if (accountFile == null) {
            return;
        }
        OutputStream out = null;
        Writer bf = null;
        try {
            // Opening FileOutputStream truncates the file, so newInfo replaces all previous
            // content; an empty string leaves a zero-length file that getAccountInfo reads as no
            // accounts.
            out = new FileOutputStream(accountFile);
            bf = new OutputStreamWriter(out);
            bf.write(newInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    // Closing the writer flushes its buffered text; the reader side uses the same
                    // default charset.
                    bf.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //读取文件中的数据存到数据库中
    public static void readFileDataToDB(Context context) {
        // Imports only into an empty database, so calling this more than once does not add
        // duplicate rows.
        if (DBManager.getInstance(context).queryAll().size() == 0) {
            List<AccountBean> accountList = getAccountInfo(context);
            if (accountList != null && accountList.size() > 0) {
                DBManager.getInstance(context).addList(accountList);
            }

        }
    }

    //读数据库的数据存到文件中
    public static void readDBDataToFile(Context context) {
        List<AccountBean> accountList = DBManager.getInstance(context).queryAll();
        if (accountList.size() > 0) {
            Gson gson = new Gson();
            updateAccountInfo(context, gson.toJson(accountList));
        } else {
            // An empty database clears the file instead of writing "[]".
            updateAccountInfo(context, "");
        }
    }

    //保存游客信息到文件
    public static void saveVisitorToFile(Context context, String newInfo) {
        File accountFile = createAccountFile(context, FILE_SAVE_VISITOR_NAME);
        if (accountFile == null) {
            return;
        }
        OutputStream out = null;
        Writer bf = null;
        try {
            // Overwrites the whole visitor file each time, the same way updateAccountInfo does for
            // accounts.
            out = new FileOutputStream(accountFile);
            bf = new OutputStreamWriter(out);
            bf.write(newInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //读游客文件数据
    public static String getVisitorFromFile(Context context) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            File accountFile = createAccountFile(context, FILE_SAVE_VISITOR_NAME);
            if (accountFile != null && accountFile.length() > 0) {
                in = new FileInputStream(accountFile);
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String data = "";
                while ((data = reader.readLine()) != null) {
                    sb.append(data);
                }
                // Returning inside try still runs the finally block, so the streams are closed.
                return sb.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Missing, empty and unreadable files all yield "", so callers cannot tell them apart.
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * 判断老版本的账号数据库是否存在，如果存在去删除
	 */
	public static void deleteOLDDB(Context mContext){
		try {
			// Any exception from the lookup or delete is silently ignored.
			File file = mContext.getDatabasePath("giant_account.db");
			if (file.exists()) {
				file.delete();
			}
		}catch (Exception e){

		}

	}

    /**
     * Takes game id and channel explicitly; for the same values its target names match what
     * createAccountFile builds, so migrated files are the ones later read.
     */
    public static void checkStoreAccountInfo(String gameId, String channelConfigID) {
        try {
            File giantstation = createFileDir(IZTLibBase.getInstance().getContext());
            String region = ZTGiantTools.isOverseas() ? FILE_SAVE_ABD_NAME : "";

            // These source names have no region marker, unlike the target names built below.
            String fileLoginName = FILE_SAVE_GIANT_NAME + gameId + "_" + channelConfigID + FILE_SAVE_FORMAT;
            String fileVisitorName = FILE_SAVE_VISITOR_NAME + gameId + "_" + channelConfigID + FILE_SAVE_FORMAT;

            //首先判断应用私有目录com.giant.gamesdk文件夹下是否有账号信息，没有的话再从com.evvenia.gup移动过来
            if (giantstation != null) {

                File fileLogin = new File(giantstation + FILE_SAVE_GIANT_NAME + gameId + "_" + region + channelConfigID + FILE_SAVE_FORMAT);

                File fileVisitor = new File(giantstation + FILE_SAVE_VISITOR_NAME + gameId + "_" + region + channelConfigID + FILE_SAVE_FORMAT);

                // Migration runs only when neither new file exists, so existing data in the
                // private directory is never replaced.
                if (!fileLogin.exists() && !fileVisitor.exists()) {
                    File sdDir = Environment.getExternalStorageDirectory();//获取根目录
                    File giantstationOld = new File(sdDir + OLD_FILE_SAVE_PATH);

                    if (giantstationOld.exists()) {

                        File fileLoginOld = new File(giantstationOld + fileLoginName);

                        File fileVisitorOld = new File(giantstationOld + fileVisitorName);

                        //SD卡与应用私有目录不在同一分区，不能改名，复制后删除
                        if (fileLoginOld.exists() && FileUtils.copyFile(fileLoginOld, fileLogin, null)) {
                            // The old file is removed only after FileUtils.copyFile reports
                            // success.
                            fileLoginOld.delete();
                        }
                        if (fileVisitorOld.exists() && FileUtils.copyFile(fileVisitorOld, fileVisitor, null)) {
                            fileVisitorOld.delete();
                        }
                    }

                    // Checked again after the first pass, so this older layout is used only when
                    // the first one supplied nothing.
                    if (!fileLogin.exists() && !fileVisitor.exists()) {
                        //再去SD卡上com.giant.gamesdk这个文件中寻找

                        File fileLoginOld = new File(sdDir + FILE_SAVE_PATH + FILE_SAVE_GIANT_NAME + gameId + FILE_SAVE_FORMAT);

                        // This layout names files by game id alone, without channel or region.
                        File fileVisitorOld = new File(sdDir + FILE_SAVE_PATH + FILE_SAVE_VISITOR_NAME + gameId + FILE_SAVE_FORMAT);

                        // Unlike the first pass, the source file is left in place after copying.
                        if (fileLoginOld.exists()) {
                            //复制文件

                            FileUtils.copyFile(fileLoginOld, fileLogin, new FileUtils.OnReplaceListener() {
                                @Override
                                public boolean onReplace() {
                                    return false;
                                }
                            });

                        }
                        if (fileVisitorOld.exists()) {
                            FileUtils.copyFile(fileVisitorOld, fileVisitor, new FileUtils.OnReplaceListener() {
                                @Override
                                public boolean onReplace() {
                                    return false;
                                }
                            });
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     * @return 是否复制成功
     */
    public boolean copyFile(String oldPath, String newPath) {
        // Returns true only when the source exists and every byte has been written; a missing
        // source or any exception returns false.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                // Try-with-resources closes both streams even when a read or write fails; an
                // existing file at newPath is overwritten.
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        // The running byte total is only printed, not returned.
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }


}
