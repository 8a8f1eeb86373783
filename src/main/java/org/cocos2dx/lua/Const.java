/*
 * Holds fixed values: the app's display name and integer codes grouped by use. These are login
 * states 1 to 4, one handler message code, and JAVATOCPLUS_TYPE codes 100 to 102.
 */
package org.cocos2dx.lua;

public class Const {
        public static final String APP_NAME = "征途";

        //登录方式
        public static class TokenType {
                public static final int TYPE_NONE = 1;//未登录
                public static final int TYPE_NORMAL_LOGIN = 2;//普通登录
                public static final int TYPE_AUTO_LOGIN = 3;//自动登录
                public static final int TYPE_REFRESH = 4;//token过时
        }

        //Handler消息类型
        public static class HandlerType {
                /**
                 * Codes are distinct only within one nested class. For example, PAY shares the
                 * value 1 with TYPE_NONE.
                 */
                public static final int PAY = 1;
        }

        //JavaToCPlus的类型
        public static class JAVATOCPLUS_TYPE {
                public static final int JAVATOCPLUS_PAY_NORMAL = 100;//普通支付
                public static final int JAVATOCPLUS_PAY_CLUB = 101;//星钻俱乐部支付
                public static final int JAVATOCPLUS_NEEDLOGIN = 102;//需要登录
        }
}
