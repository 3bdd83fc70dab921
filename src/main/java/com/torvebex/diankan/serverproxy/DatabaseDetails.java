package com.torvebex.diankan.serverproxy;

import android.net.Uri;

/**
 * Encapsulates details of the database such as tables, columns and values used by content providers.
 */

public class DatabaseDetails {

    /**
     * Kept private because it is only used here, as the prefix of every URI built below.
     */
    private static final String SCHEME = "content://";

    /**
     * Host part of every content URI in this class; it must match the authority a provider
     * registers for these URIs to resolve to it.
     */
    public static final String AUTHORITY = "com.torvebex.diankandatabase.provider";

    /**
     * SQL ORDER BY text that sorts rows by the ID column in ascending order.
     */
    public static final String DEFAULT_SORT_ORDER = "ID ASC";
    public static final int _ID_PATH_POSITION = 1;

    /**
     * Constants for the ShilangBBS table, whose URI path and table name are the same string.
     */
    public static final class ShilangBBS {

        public static final String TABLE_NAME = "ShilangBBS";
        private static final String PATH_ShilangBBS = "/ShilangBBS";
        /**
         * The trailing slash lets a row id be appended directly to build an item URI, so appending
         * 12 to the base gives .../ShilangBBS/12.
         */
        private static final String PATH_ShilangBBS_ID = "/ShilangBBS/";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ShilangBBS);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_ShilangBBS_ID);

        /**
         * Row key column name; every table class here uses the same string "id".
         */
        public static final String _ID = "id";

        //task detail
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_LAST_UPDATE_TIME = "last_update_time";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_PROVINCE = "province";
        public static final String COLUMN_NAME_CITY = "city";
        public static final String COLUMN_NAME_AREA = "area";
        public static final String COLUMN_NAME_COUNTRY = "country";
        public static final String COLUMN_NAME_DETAIL = "detail";
        public static final String COLUMN_NAME_LNG = "lng";
        public static final String COLUMN_NAME_LAT = "lat";
        /**
         * The msg_ columns form a second location set beside address, province, city and the
         * others, with district in place of area and building kept under both sets.
         */
        public static final String COLUMN_NAME_MSG_ADDRESS = "msg_address";
        public static final String COLUMN_NAME_MSG_PROVINCE = "msg_province";
        public static final String COLUMN_NAME_MSG_CITY = "msg_city";
        public static final String COLUMN_NAME_MSG_DISTRICT = "msg_district";
        public static final String COLUMN_NAME_MSG_BUILDING = "msg_building";
        public static final String COLUMN_NAME_MSG_COUNTRY = "msg_country";
        public static final String COLUMN_NAME_MSG_LNG = "msg_lng";
        public static final String COLUMN_NAME_MSG_LAT = "msg_lat";
        public static final String COLUMN_NAME_BUILDING = "building";
        /**
         * Date and time are separate columns here, alongside the timestamp and last_update_time
         * columns above.
         */
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_USER = "user"; // login ID
        public static final String COLUMN_NAME_HEADPIC = "headpic";
        /**
         * Four fixed picture slots, pic1 to pic4; storing a fifth picture would need a new column.
         */
        public static final String COLUMN_NAME_PIC1 = "pic1";
        public static final String COLUMN_NAME_PIC2 = "pic2";
        public static final String COLUMN_NAME_PIC3 = "pic3";
        public static final String COLUMN_NAME_PIC4 = "pic4";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_COMMENTCOUNT = "commentcount";
        public static final String COLUMN_NAME_FATHER = "father";
        public static final String COLUMN_NAME_LIKECOUNT = "likecount";
        public static final String COLUMN_NAME_AUDIO = "audio";
        public static final String COLUMN_NAME_AUDIO_LENGTH = "audio_length";
        public static final String COLUMN_NAME_SECRET = "secret";//1是不公开
        public static final String COLUMN_NAME_MODULE = "module";
    }

    /**
     * Integer codes for the main, like and comment modules; 0, 1 and 2 are taken, so any new
     * module needs a different value.
     */
    public static class MODUL{
        public static final int MAIN = 0; // 主题模块
        public static final int LIKE = 1; // 点赞模块
        public static final int COMMENT = 2; // 评论模块
    }

    /**
     * Constants for users. The URI path is Users but the table name is User, so code mapping a URI
     * to a table cannot reuse the path segment as the table name.
     */
    public static final class Users {

        public static final String TABLE_NAME = "User";
        private static final String PATH_Users = "/Users";
        private static final String PATH_Users_ID = "/Users/";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_Users);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_Users_ID);

        /**
         * The row key "id" is separate from the userID column, so each user row carries two
         * identifier columns.
         */
        public static final String _ID = "id";

        //user detail
        public static final String COLUMN_NAME_ID = "userID";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_PWD = "pwd";
        public static final String COLUMN_NAME_HEADPIC = "headpic";
        public static final String COLUMN_NAME_GENDER = "gender";
        public static final String COLUMN_NAME_EXPERIENCE = "experience";   // current total score
        public static final String COLUMN_NAME_LEVEL = "level";
        public static final String COLUMN_NAME_PROVINCE = "province";
        public static final String COLUMN_NAME_CITY = "city";
        public static final String COLUMN_NAME_BIRTHDAY = "birthday";
        public static final String COLUMN_NAME_CONSTELLATION = "constellation";
        /**
         * Per-user device token string, stored as one column value for each row.
         */
        public static final String COLUMN_NAME_DEVICE_TOKEN = "device_token";
        /**
         * comment_secret and message_secret are per-user settings, separate from the per-post
         * secret column in ShilangBBS.
         */
        public static final String COLUMN_NAME_COMMENT_SECRET = "comment_secret";
        public static final String COLUMN_NAME_MESSAGE_SECRET = "message_secret";
        public static final String COLUMN_NAME_NEW_MESSAGE = "new_message";
        public static final String COLUMN_NAME_DISCUSSEDCOUNT = "discussedcount";
        public static final String COLUMN_NAME_SIGNTIME = "signtime";   // system
        public static final String COLUMN_NAME_COLOR = "color";
        public static final String COLUMN_NAME_BOARDCOUNT = "boardcount";
        public static final String COLUMN_NAME_BROWSECOUNT = "browsecount";
        public static final String COLUMN_NAME_DISCUSSCOUNT = "discusscount";
        public static final String COLUMN_NAME_BADGE_BUTTIM_STRING = "badgebuttomstring";
        /**
         * Day-prefixed counters sit beside the lifetime counts boardcount and discusscount, just
         * as todayexperience sits beside experience.
         */
        public static final String COLUMN_NAME_DAYSHARECOUNT = "daysharecount";
        public static final String COLUMN_NAME_DAYDISCUSSCOUNT = "daydiscusscount";
        public static final String COLUMN_NAME_DAYBOAEDCOUNT = "dayboardcount";
        public static final String COLUMN_NAME_TODAY_EXPERIENCE = "todayexperience";
        /**
         * Holds a single state value per user in one column.
         */
        public static final String COLUMN_NAME_RED_POINT_STATE = "redpointstate";
        public static final String COLUMN_NAME_BLOODTYPE = "bloodtype";
        public static final String COLUMN_NAME_MOOD = "mood";
    }

    /**
     * Constants for locations. The path is Locations while the table is Location, the same
     * plural/singular split as Users and User.
     */
    public static final class Locations {

        public static final String TABLE_NAME = "Location";
        private static final String PATH_Locations = "/Locations";
        private static final String PATH_Locations_ID = "/Locations/";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_Locations);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_Locations_ID);

        public static final String _ID = "id";

        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_PROVINCE = "province";
        public static final String COLUMN_NAME_CITY = "city";
        /**
         * Uses district where the ShilangBBS and History tables use area.
         */
        public static final String COLUMN_NAME_DISTRICT = "district";
        public static final String COLUMN_NAME_BUILDING = "building";
        public static final String COLUMN_NAME_LAT = "lat";
        public static final String COLUMN_NAME_LNG = "lng";
        /**
         * custom_building is separate from building, so a custom name can be stored without
         * overwriting the building value.
         */
        public static final String COLUMN_NAME_CUSTOM_BUILDING = "custom_building";
    }

    /**
     * Repeats the ShilangBBS column strings one for one, except for secret, and adds read_time and
     * login_id. The two sets are separate constants, so renaming a column in one does not carry
     * over to the other.
     */
    public static final class History {

        /**
         * Here the URI path and the table name are both History.
         */
        public static final String TABLE_NAME = "History";
        private static final String PATH_History = "/History";
        private static final String PATH_History_ID = "/History/";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_History);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_History_ID);

        public static final String _ID = "id";

        //Parameters for History
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_LAST_UPDATE_TIME = "last_update_time";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_PROVINCE = "province";
        public static final String COLUMN_NAME_CITY = "city";
        public static final String COLUMN_NAME_AREA = "area";
        public static final String COLUMN_NAME_COUNTRY = "country";
        public static final String COLUMN_NAME_DETAIL = "detail";
        public static final String COLUMN_NAME_LNG = "lng";
        public static final String COLUMN_NAME_LAT = "lat";
        public static final String COLUMN_NAME_MSG_ADDRESS = "msg_address";
        public static final String COLUMN_NAME_MSG_PROVINCE = "msg_province";
        public static final String COLUMN_NAME_MSG_CITY = "msg_city";
        public static final String COLUMN_NAME_MSG_DISTRICT = "msg_district";
        public static final String COLUMN_NAME_MSG_BUILDING = "msg_building";
        public static final String COLUMN_NAME_MSG_COUNTRY = "msg_country";
        public static final String COLUMN_NAME_MSG_LNG = "msg_lng";
        public static final String COLUMN_NAME_MSG_LAT = "msg_lat";
        public static final String COLUMN_NAME_BUILDING = "building";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_USER = "user"; // login ID
        public static final String COLUMN_NAME_HEADPIC = "headpic";
        public static final String COLUMN_NAME_PIC1 = "pic1";
        public static final String COLUMN_NAME_PIC2 = "pic2";
        public static final String COLUMN_NAME_PIC3 = "pic3";
        public static final String COLUMN_NAME_PIC4 = "pic4";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_COMMENTCOUNT = "commentcount";
        public static final String COLUMN_NAME_FATHER = "father";
        public static final String COLUMN_NAME_LIKECOUNT = "likecount";
        public static final String COLUMN_NAME_AUDIO = "audio";
        public static final String COLUMN_NAME_AUDIO_LENGTH = "audio_length";
        /**
         * Same "module" column name as ShilangBBS.
         */
        public static final String COLUMN_NAME_MODULE = "module";

        // read time(xxxx-xx-xx xx:xx:xx, sql time)
        public static final String COLUMN_NAME_READ_TIME = "read_time";

        //当前登录人账号
        public static final String COLUMN_NAME_LOGIN_ID = "login_id";
    }
}
