/*
 * Keeps a password vault in two SQLCipher-encrypted SQLite files on a single shared instance.
 * password.db holds a User row for the signed-in account and one table per entry type;
 * ServiceProvider.db is a read-only dictionary copied from app assets. createDefaultTable must run
 * before anything else: it stores the fallback Context, creates the schema or loads the saved
 * user, and copies the dictionary. Every other method opens a database, builds SQL by string
 * concatenation, runs it and closes it again, so no connection outlives a call. Sensitive columns
 * go through getEncode on the way in and getDecWithString on the way out, and the State column
 * tracks each row's sync status.
 */
package ltd.onestep.unikeydefault.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import ltd.onestep.unikeydefault.R;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 密码本数据库操作
 */
public class DataHelper {

    /**
     * Created eagerly when the class loads. Together with the private constructor, getInstance is
     * the only way to reach it, so the public session fields below are shared by every caller.
     */
    private static final DataHelper instance = new DataHelper();

    private DataHelper() {
    }

    /**
     * Codes held in payState. needSync treats only Success as paid; Unknow is the starting value.
     */
    public static class PayState {
        public static int Success = 0;
        public static int Fail = 1;
        public static int Unknow = -1;
    }

    /**
     * Each value is also the default CategoryID of the matching table in createDefaultTable and
     * the t tag in getCategoryCount's query, so values and tables must stay aligned. Bank has a
     * table but is left out of the Base list in getCategory and of getCategoryCount.
     */
    public static class PasswordType {
        public static int Base = 0;
        public static int Login = 1;
        public static int Device = 2;
        public static int Bank = 3;
        public static int License = 4;
        public static int Contact = 5;
        public static int Website = 6;
        public static int Note = 7;
    }

    /**
     * Stored in every entry table's State column. List queries hide Delete rows unless they are
     * asked for pending sync work, in which case they hide Sync rows. usePassword moves Sync to
     * Used, and changeLocalPasswordState moves rows back to Sync.
     */
    public static class PasswordStateType {
        public static int Sync = 0;
        public static int Add = 1;
        public static int Edit = 2;
        public static int Delete = 3;
        public static int GiveUp = 4;
        public static int Used = 5;
    }

    /**
     * Selects the ORDER BY clause in getAllPassword. The Created pair is numbered 5 ascending and
     * 4 descending. The Distance values have no branch there, so rows come back in query order.
     */
    public static class PasswordOrderType {
        public static int UseCountDesc = 0;
        public static int UseCountAsc = 1;
        public static int NameAsc = 2;
        public static int NameDesc = 3;
        public static int CreatedAsc = 5;
        public static int CreatedDesc = 4;
        public static int RecentsDesc = 6;
        public static int RecentsAsc = 7;
        public static int DistanceAsc = 8;
        public static int DistanceDesc = 9;
    }

    /**
     * Session state for the signed-in account, filled by getUser from User row 1 and rewritten by
     * changeUser, deleteUser and changePassword. strPassword holds the 32-character MD5 hex of the
     * lock password, or empty when no lock is set.
     */
    public String strEmail;
    public String strPassword;
    public String strToken;
    public String strPayPlatform;
    public String strExpiration;
    public String strPayMD5;
    public String strLanguage;
    public String strCountry;
    public boolean isRenew;
    /**
     * Fallback Context set by createDefaultTable. openPassword and openCategory use it when a
     * caller passes null.
     */
    public static Context activity;
    /**
     * When true, getLocationPassword and getAllPassword log the SQL they build.
     */
    private static boolean LOGSQL = false;
    /**
     * Stays Unknow until payment status is set from outside this class. needSync needs Success.
     */
    public int payState = PayState.Unknow;

    /**
     * Key and 8-byte IV shared by encrypt and decrypt. Every stored encrypted value depends on
     * both. If either changes, old values fail to decrypt, and getDecWithString then returns the
     * stored Base64 text unchanged.
     */
    private String DESKey = "DES_KEY_PLACEHOLDER";
    private byte[] DESIV = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};

    /**
     * Needs at least two characters: null, "" and a single character such as "0" all count as
     * having no expiration.
     */
    public boolean haveExpiration() {
        if (strExpiration == null || strExpiration.isEmpty() || strExpiration.length() <= 1) {
            return false;
        }
        return true;
    }

    /**
     * Sync needs all three at once: a token, an email and a Success payment state. A signed-in but
     * unpaid account returns false.
     */
    public boolean needSync() {
        return strToken != null && !strToken.isEmpty() && strEmail != null && !strEmail.isEmpty() && payState == PayState.Success;
    }

    public static DataHelper getInstance() {
        return instance;
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        // A null value returns null, which string concatenation then writes as the four letters
        // null between the quotes. Example: O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns null when password.db does not exist yet or cannot be opened. Every caller turns
     * that into an empty list, null or false. The file is only opened here, never created, because
     * of the exists check. The passphrase must match the one createDefaultTable used.
     */
    private SQLiteDatabase openPassword(Context context) {
        if (context == null) {
            context = activity;
        }
        // SQLCipher's native libraries must be loaded before any database call in this process.
        // Repeating the load on every open keeps each method usable on its own.
        SQLiteDatabase.loadLibs(context);
        File dbfiles = context.getDatabasePath("password.db");
        if (dbfiles.exists()) {
            dbfiles.setWritable(true);
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfiles, "DATABASE_PASSWORD_PLACEHOLDER", null);
                return db;
            }
            catch (SQLException e) {
                Log.d("sql", "error:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Same contract as openPassword, for the dictionary that createDefaultTable copies from
     * assets. It returns null if that copy failed.
     */
    private SQLiteDatabase openCategory(Context context) {
        if (context == null) {
            context = activity;
        }
        SQLiteDatabase.loadLibs(context);
        File dbfiles = context.getDatabasePath("ServiceProvider.db");
        if (dbfiles.exists()) {
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfiles, "DATABASE_PASSWORD_PLACEHOLDER", null);
                return db;
            }
            catch (SQLException e) {
                Log.d("sql", "error:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Counts the entries per type for a summary list. One UNION query returns (count, type) pairs
     * from six tables, skipping State Delete rows and zero counts. Each pair is matched to the
     * localized entry from getCategory(Base), and an "All" entry carrying the total goes first.
     * Example: Login 3 and Note 2 give [All 5, Login 3, Note 2]. Bank rows are not counted.
     */
    public List<CategoryModel> getCategoryCount(Context context) {
        List<CategoryModel> arrayList = new ArrayList<>();
        SQLiteDatabase db = openPassword(context);
        // Here, unlike the normal path, the result has no "All" entry.
        if (db == null) {
            return arrayList;
        }

        String sql = "select * from (select count(*) c,1 t from Login where State!=" + PasswordStateType.Delete + " union select count(*) c,2 t from Device where State!=" + PasswordStateType.Delete + " union select count(*) c,4 t from License where State!=" + PasswordStateType.Delete + " union select count(*) c,5 t from Contact where State!=" + PasswordStateType.Delete + " union select count(*) c,6 t from Website where State!=" + PasswordStateType.Delete + " union select count(*) c,7 t from Note where State!=" + PasswordStateType.Delete + " ) b where c>0 order by t";
        Cursor cursor = db.rawQuery(sql, null);

        int allCount = 0;
        // Built from string resources only, with no database access, so it works even when the
        // dictionary is missing.
        List<CategoryModel> listParent = getCategory(PasswordType.Base, "", context);
        if (cursor != null) {
            while (cursor.moveToNext())
            {
                int itemID = cursor.getInt(1);
                int count = cursor.getInt(0);
                // Linear match on type. A count whose type is missing from the Base list is
                // dropped and also left out of allCount.
                for (int i=0;i<listParent.size();i++)
                {
                    CategoryModel model = listParent.get(i);
                    if (model.intCategoryID==itemID)
                    {
                        // A new model is built so the count is never written onto the shared Base
                        // entries.
                        CategoryModel category = new CategoryModel(model.intID,model.strName,model.intCategoryID);
                        category.intCount = count;
                        allCount +=count;
                        arrayList.add(category);
                        break;
                    }
                }
            }
            cursor.close();
        }
        db.close();

        CategoryModel category = new CategoryModel(0,context.getResources().getString(R.string.All),PasswordType.Base);
        category.intCount = allCount;
        arrayList.add(0,category);

        return arrayList;
    }

    /**
     * For Base, returns six fixed entries built from resources, each with ID 0. For Login, Device
     * and Bank, reads the matching ServiceProvider.db table, skips ID 1, applies an optional
     * keyword filter and orders by Name. Any other type returns an empty list. Model IDs come from
     * the dictionary and the type is passed through as the category.
     */
    public List<CategoryModel> getCategory(int passwordType, String keyWord, Context context)
    {
        List<CategoryModel> arrayList = new ArrayList<>();

        if (passwordType==PasswordType.Base)
        {
            CategoryModel category = new CategoryModel(0,context.getResources().getString(R.string.Login),PasswordType.Login);
            arrayList.add(category);
            category = new CategoryModel(0,context.getResources().getString(R.string.Device),PasswordType.Device);
            arrayList.add(category);
            category = new CategoryModel(0,context.getResources().getString(R.string.LicenseKey),PasswordType.License);
            arrayList.add(category);
            category = new CategoryModel(0,context.getResources().getString(R.string.Contact),PasswordType.Contact);
            arrayList.add(category);
            category = new CategoryModel(0,context.getResources().getString(R.string.Website),PasswordType.Website);
            arrayList.add(category);
            category = new CategoryModel(0,context.getResources().getString(R.string.Note),PasswordType.Note);
            arrayList.add(category);
        }
        else
        {
            SQLiteDatabase db = openCategory(context);
            if (db == null) {
                return arrayList;
            }
            String sql = "";
            String key = "";
            // The keyword is lowercased and escaped, then matched as a substring against Name,
            // LocalName and Icon. SQLite LIKE ignores ASCII case, so "Mail" and "mail" match the
            // same rows.
            if (keyWord!=null && keyWord.length()>0) {
                String escapedKey = escapeSql(keyWord.toLowerCase());
                key = " and (Name like '%" + escapedKey + "%' or LocalName like '%" + escapedKey + "%' or Icon like '%" + escapedKey + "%') ";
            }

            if (passwordType == PasswordType.Login) {
                // Every branch returns the same five columns, with '' filling the Website column,
                // so the cursor reads below work for all three tables.
                sql = "select ID,Name,LocalName,CountryCode,Website from LoginDictionary where ID!=1 " + key + " order by Name";
            }else if (passwordType == PasswordType.Device) {
                sql = "select ID,Name,LocalName,CountryCode,'' as Website from DeviceCategory where ID!=1 " + key + " order by Name";
            } else if (passwordType == PasswordType.Bank) {
                sql = "select ID,Name,LocalName,CountryCode,'' as Website from BankDictionary where ID!=1 " + key + " order by Name";
            } else
            {
                return arrayList;
            }
            Log.d("sql", "sql:" + sql);
            Cursor cursor = db.rawQuery(sql, null);
            // Without a country setting the code assumes "EN", so the LocalName swap below never
            // happens.
            String country = strCountry;
            if (country==null || country.isEmpty()) {
                country = "EN";
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int itemID = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String local = cursor.getString(2);
                    String itemCountry = cursor.getString(3);
                    if (passwordType == PasswordType.Login) {
                        // LocalName replaces Name only when the row's CountryCode equals the
                        // setting exactly and the setting is "cn" in either case. Example: setting
                        // "CN" and a row coded "CN" show LocalName; a row coded "US" keeps Name.
                        if (!country.isEmpty() && country.equals(itemCountry) && country.toLowerCase().equals("cn")) {
                            name = local;
                        }
                    }else if (passwordType == PasswordType.Device) {
                        Resources resources = QDApplication.getContext().getResources();
                        // For devices, Name holds a string resource name in the package given
                        // here. getIdentifier returns 0 for an unknown name, and getString(0) then
                        // throws Resources.NotFoundException, so every DeviceCategory name needs a
                        // matching resource.
                        name = resources.getString(resources.getIdentifier(name, "string", "ltd.onestep.unikey"));
                    }
                    CategoryModel category = new CategoryModel(itemID,name,passwordType);
                    if (passwordType == PasswordType.Login) {
                        // Only Login rows carry a website. The other tables return '' in column 4,
                        // which is never read.
                        category.strWebsite = cursor.getString(4);
                    }
                    arrayList.add(category);
                }
                cursor.close();
            }
            db.close();
        }

        return arrayList;
    }

    /**
     * Returns entries that have coordinates, for location-based display. Only the Device and
     * Contact tables store coordinates. A row is left out when either its longitude or its
     * latitude is 0. Any type other than Device or Contact unions both tables, and an optional
     * Name substring filter is applied to each.
     */
    public List<PasswordModel> getLocationPassword(Context context, String keyword, int type)
    {
        List<PasswordModel> arrayList = new ArrayList<PasswordModel>();

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return arrayList;
        }

        String sql = "";
        String where = " where Longitude!=0 and Latitude!=0";
        if (keyword!=null && keyword.length()>0) {
            where = " where Longitude!=0 and Latitude!=0 and Name like '%" + escapeSql(keyword) + "%'";
        }
        if (type==PasswordType.Device) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,Longitude,Latitude,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime from Device " + where;
        }else if (type==PasswordType.Contact) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,Longitude,Latitude,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime from Contact " + where;
        } else {
            // The two SELECTs list the same eleven columns in the same order, which the UNION and
            // the index-based reads below require.
            sql = "select * from (select ID,CategoryID,Name,Password,Icon,UseCount,State,Longitude,Latitude,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime from Device "+where+" union select ID,CategoryID,Name,Password,Icon,UseCount,State,Longitude,Latitude,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime from Contact "+where+")";
        }
        if (LOGSQL) {
            Log.d("sql", "sql: %s" + sql);
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String strID = cursor.getString(0);
                int categoryID = cursor.getInt(1);
                String strName = cursor.getString(2);
                String strPassword = cursor.getString(3);
                String strIcon = cursor.getString(4);
                int intUseCount = cursor.getInt(5);
                int intState = cursor.getInt(6);
                double doubleLongitude = cursor.getDouble(7);
                double doubleLatitude = cursor.getDouble(8);
                String strCreateTime = cursor.getString(9);
                String strUpdateTime = cursor.getString(10);

                // Only the password is decrypted; Name is stored in plain text, escaped on write.
                PasswordModel model = new PasswordModel(strID,strName,getDecWithString(strPassword),categoryID);

                model.strIcon = strIcon;
                model.intUseCount = intUseCount;
                model.intState = intState;
                model.strCreateTime = strCreateTime;
                model.strUpdateTime = strUpdateTime;
                model.doubleLatitude = doubleLatitude;
                model.doubleLongitude = doubleLongitude;

                arrayList.add(model);
            }
            cursor.close();
        }
        db.close();

        return arrayList;
    }

    /**
     * The main list query. It filters by Name substring and by State, orders by the chosen
     * PasswordOrderType, and reads either one table or, for any unknown type, a UNION of all
     * seven. Every SELECT yields the same thirteen columns; CardNo, PhoneNo and Email are real
     * only from Bank and Contact and null elsewhere. Example: Login, NameDesc, keyword "Mail",
     * isSync false gives "... from Login where 1=1 and Name like '%mail%' and State!=3 order by
     * Name desc".
     */
    public List<PasswordModel> getAllPassword(Context context, String keyword, int type, int order, boolean isSync)
    {
        List<PasswordModel> arrayList = new ArrayList<PasswordModel>();

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return arrayList;
        }

        String sql = "";
        String where = " where 1=1";
        String orderBy = "";
        if (order == PasswordOrderType.UseCountDesc)
        {
            orderBy = " order by UseCount desc";
        }else if (order == PasswordOrderType.UseCountAsc)
        {
            orderBy = " order by UseCount";
        } else if (order == PasswordOrderType.NameAsc) {
            orderBy = " order by Name";
        }else if(order == PasswordOrderType.NameDesc)
        {
            orderBy = " order by Name desc";
        } else if (order == PasswordOrderType.CreatedAsc) {
            orderBy = " order by CreateTime";
        } else if (order == PasswordOrderType.CreatedDesc) {
            orderBy = " order by CreateTime desc";
        } else if (order == PasswordOrderType.RecentsAsc) {
            orderBy = " order by UpdateTime";
        } else if (order == PasswordOrderType.RecentsDesc) {
            orderBy = " order by UpdateTime desc";
        }
        // Escaping keeps quotes in the keyword inside the literal. Example: "Bob's" becomes
        // '%bob''s%'.
        if (keyword!=null && keyword.length()>0) {
            where = " where 1=1 and Name like '%" + escapeSql(keyword.toLowerCase()) + "%'";
        }

        // true selects pending work, meaning every row not yet Sync, deleted ones included. false
        // selects what the user sees, meaning every row not marked Delete.
        if (isSync) {
            where = where + " and State!=" + PasswordStateType.Sync;
        }else{
            where = where + " and State!=" + PasswordStateType.Delete;
        }

        if (type==PasswordType.Login) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Login "+where+" "+orderBy;
        }else if (type==PasswordType.Device) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Device "+where+" "+orderBy;
        }else if (type==PasswordType.Bank) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Bank "+where+" "+orderBy;
        } else if (type==PasswordType.License) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from License "+where+" "+orderBy;
        } else if (type==PasswordType.Contact) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Contact "+where+" "+orderBy;
        } else if (type==PasswordType.Website) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Website "+where+" "+orderBy;
        }else if (type==PasswordType.Note) {
            sql = "select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Note "+where+" "+orderBy;
        }else{
            // The outer SELECT * lets one ORDER BY apply to the combined rows of all seven tables.
            sql = "select * from (select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Login "+where+" union select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Device "+where+" union select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,CardNo,Note,null as PhoneNo,null as Email from Bank "+where+" union select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from License "+where+" union select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,PhoneNo,Email from Contact "+where+" union select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Website "+where+" union select ID,CategoryID,Name,Password,Icon,UseCount,State,CreateTime,ifnull(UpdateTime,CreateTime) as UpdateTime,null as CardNo,Note,null as PhoneNo,null as Email from Note "+where+") " + orderBy;
        }
        if (LOGSQL) {
            Log.d("sql", "sql: %s" + sql);
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String strID;
                int categoryID;
                String strName;
                String strPassword;
                String strIcon;
                int intUseCount;
                int intState;
                String strCreateTime;
                String strUpdateTime;
                String cardNo;
                String strNote;
                String strPhone;
                String strEmail;

                strID = cursor.getString(0);
                categoryID = cursor.getInt(1);
                strName = cursor.getString(2);
                strPassword = cursor.getString(3);
                strIcon = cursor.getString(4);
                intUseCount = cursor.getInt(5);
                intState = cursor.getInt(6);
                strCreateTime = cursor.getString(7);
                strUpdateTime = cursor.getString(8);
                cardNo = cursor.getString(9);
                strNote = cursor.getString(10);
                strPhone = cursor.getString(11);
                strEmail = cursor.getString(12);

                // The Password column is decrypted without a null check, so every row must hold a
                // string there. The add and edit methods always write one.
                PasswordModel model = new PasswordModel(strID,strName,getDecWithString(strPassword),categoryID);

                model.strIcon = strIcon;
                model.intUseCount = intUseCount;
                model.intState = intState;
                model.strCreateTime = strCreateTime;
                model.strUpdateTime = strUpdateTime;
                // getDecWithString calls isEmpty on its argument, so null columns such as the
                // CardNo placeholders are skipped, and those model fields stay as the
                // PasswordModel constructor left them.
                if (strNote!=null) {
                    model.strNote = getDecWithString(strNote);
                }
                if (strPhone!=null) {
                    model.strPhone = getDecWithString(strPhone);
                }
                if (strEmail!=null) {
                    model.strEmail = getDecWithString(strEmail);
                }
                if (cardNo!=null) {
                    model.strCard = getDecWithString(cardNo);
                }

                arrayList.add(model);

            }
            cursor.close();
        }
        db.close();

        return arrayList;
    }

    /**
     * Fills missing defaults on the caller's model before dispatching on intCategoryID: a random
     * UUID for the ID, an icon path from CategoryModel and the current time. The defaults stay on
     * the model even when the type is unknown and false is returned without a write. The row's
     * State is whatever intState the caller set.
     */
    public boolean addPassword(final Context context,final PasswordModel model) {
        if (model.strID==null || model.strID.isEmpty())
        {
            model.strID = UUID.randomUUID().toString();
        }
        if (model.strIcon==null)
        {
            model.strIcon = CategoryModel.getIconPath(model.intProviderID,model.intCategoryID);
        }
        if (model.strCreateTime==null)
        {
            model.strCreateTime = getCurrentDate();
        }
        if (model.intCategoryID == PasswordType.Login) {
            return addLogin(context, model);
        }else if (model.intCategoryID == PasswordType.Device) {
            return addDevice(context, model);
        }else  if (model.intCategoryID == PasswordType.Bank) {
            return addBank(context, model);
        }else if (model.intCategoryID == PasswordType.License) {
            return addLicense(context, model);
        }else if (model.intCategoryID == PasswordType.Contact) {
            return addContact(context, model);
        }else  if (model.intCategoryID == PasswordType.Website) {
            return addWebsite(context, model);
        }else if (model.intCategoryID == PasswordType.Note) {
            return addNote(context, model);
        }
        return false;
    }

    /**
     * Inserts one Login row built from the model. Name and Website are escaped. Password, Note and
     * UserName are encrypted, and their Base64 output holds no quote characters. ID, Icon and
     * CreateTime are inserted as-is. getEncode calls isEmpty, so those three encrypted fields must
     * be non-null. LoginID takes intProviderID.
     */
    public boolean addLogin(Context context,PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "INSERT INTO Login (ID,Name,Password,Note,UserName,Website,Icon,CreateTime,LoginID,State,UseCount) VALUES ('"+model.strID+"'";
        sql = sql + ",'"+escapeSql(model.strName)+"'";
        sql = sql + ",'"+getEncode(model.strPassword)+"'";
        sql = sql + ",'"+getEncode(model.strNote)+"'";
        sql = sql + ",'"+getEncode(model.strUserName)+"'";
        sql = sql + ",'"+escapeSql(model.strWebsite)+"'";
        sql = sql + ",'"+model.strIcon+"'";
        sql = sql + ",'"+model.strCreateTime+"'";
        sql = sql + ","+model.intProviderID;
        sql = sql + ","+model.intState;
        sql = sql + ","+model.intUseCount+")";

        // Any execSQL failure, such as a duplicate primary key ID, is logged and reported as
        // false. The database is closed in both cases.
        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * Like addLogin, but also stores the coordinates, written as Java double text such as 0.0, and
     * writes intProviderID to DeviceID. A device saved with 0 for either coordinate is excluded by
     * getLocationPassword.
     */
    public boolean addDevice(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "INSERT INTO Device (ID,Name,Password,Note,UserName,Longitude,Latitude,Icon,CreateTime,DeviceID,State,UseCount) VALUES ('"+model.strID+"'";
        sql = sql + ",'"+escapeSql(model.strName)+"'";
        sql = sql + ",'"+getEncode(model.strPassword)+"'";
        sql = sql + ",'"+getEncode(model.strNote)+"'";
        sql = sql + ",'"+getEncode(model.strUserName)+"'";
        sql = sql + ","+model.doubleLongitude;
        sql = sql + ","+model.doubleLatitude;
        sql = sql + ",'"+model.strIcon+"'";
        sql = sql + ",'"+model.strCreateTime+"'";
        sql = sql + ","+model.intProviderID;
        sql = sql + ","+model.intState;
        sql = sql + ","+model.intUseCount+")";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * SecurityCode, CardNo and ValidityDate are encrypted alongside Password and Note, so strCode,
     * strCard and strExpirationDate must all be non-null. BankID takes intProviderID.
     */
    public boolean addBank(Context context,PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "INSERT INTO Bank (ID,Name,Password,Note,SecurityCode,CardNo,ValidityDate,Icon,CreateTime,BankID,State,UseCount) VALUES ('"+model.strID+"'";
        sql = sql + ",'"+escapeSql(model.strName)+"'";
        sql = sql + ",'"+getEncode(model.strPassword)+"'";
        sql = sql + ",'"+getEncode(model.strNote)+"'";
        sql = sql + ",'"+getEncode(model.strCode)+"'";
        sql = sql + ",'"+getEncode(model.strCard)+"'";
        sql = sql + ",'"+getEncode(model.strExpirationDate)+"'";
        sql = sql + ",'"+model.strIcon+"'";
        sql = sql + ",'"+model.strCreateTime+"'";
        sql = sql + ","+model.intProviderID;
        sql = sql + ","+model.intState;
        sql = sql + ","+model.intUseCount+")";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * The License table has no provider column, so intProviderID is not stored here.
     */
    public boolean addLicense(Context context,PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "INSERT INTO License (ID,Name,Password,Note,Icon,CreateTime,State,UseCount) VALUES ('"+model.strID+"'";
        sql = sql + ",'"+escapeSql(model.strName)+"'";
        sql = sql + ",'"+getEncode(model.strPassword)+"'";
        sql = sql + ",'"+getEncode(model.strNote)+"'";
        sql = sql + ",'"+model.strIcon+"'";
        sql = sql + ",'"+model.strCreateTime+"'";
        sql = sql + ","+model.intState;
        sql = sql + ","+model.intUseCount+")";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * PhoneNo and Email are encrypted, so strPhone and strEmail must be non-null. Coordinates are
     * stored as in addDevice, which lets contacts appear in getLocationPassword.
     */
    public boolean addContact(Context context,PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "INSERT INTO Contact (ID,Name,Password,Note,PhoneNo,Email,Longitude,Latitude,Icon,CreateTime,State,UseCount) VALUES ('"+model.strID+"'";
        sql = sql + ",'"+escapeSql(model.strName)+"'";
        sql = sql + ",'"+getEncode(model.strPassword)+"'";
        sql = sql + ",'"+getEncode(model.strNote)+"'";
        sql = sql + ",'"+getEncode(model.strPhone)+"'";
        sql = sql + ",'"+getEncode(model.strEmail)+"'";
        sql = sql + ","+model.doubleLongitude;
        sql = sql + ","+model.doubleLatitude;
        sql = sql + ",'"+model.strIcon+"'";
        sql = sql + ",'"+model.strCreateTime+"'";
        sql = sql + ","+model.intState;
        sql = sql + ","+model.intUseCount+")";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * The Website column is escaped but not encrypted; getWebsite reads it back without decryption
     * to match.
     */
    public boolean addWebsite(Context context,PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "INSERT INTO Website (ID,Name,Password,Note,Website,Icon,CreateTime,State,UseCount) VALUES ('"+model.strID+"'";
        sql = sql + ",'"+escapeSql(model.strName)+"'";
        sql = sql + ",'"+getEncode(model.strPassword)+"'";
        sql = sql + ",'"+getEncode(model.strNote)+"'";
        sql = sql + ",'"+escapeSql(model.strWebsite)+"'";
        sql = sql + ",'"+model.strIcon+"'";
        sql = sql + ",'"+model.strCreateTime+"'";
        sql = sql + ","+model.intState;
        sql = sql + ","+model.intUseCount+")";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * The smallest table: only Name, Password, Note, Icon, times, State and UseCount.
     */
    public boolean addNote(Context context,PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "INSERT INTO Note (ID,Name,Password,Note,Icon,CreateTime,State,UseCount) VALUES ('"+model.strID+"'";
        sql = sql + ",'"+escapeSql(model.strName)+"'";
        sql = sql + ",'"+getEncode(model.strPassword)+"'";
        sql = sql + ",'"+getEncode(model.strNote)+"'";
        sql = sql + ",'"+model.strIcon+"'";
        sql = sql + ",'"+model.strCreateTime+"'";
        sql = sql + ","+model.intState;
        sql = sql + ","+model.intUseCount+")";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * The edit marks the entry as locally changed; see the three-argument form.
     */
    public boolean editPassword(Context context, PasswordModel model)
    {
        return editPassword(context, model,true);
    }

    /**
     * With needUpdateTime false the row is written as Sync and UpdateTime keeps the model's value,
     * which suits data that already matches the server. Otherwise State becomes Edit so
     * getAllPassword with isSync picks the row up. Unknown types return false without a write.
     */
    public boolean editPassword(Context context, PasswordModel model, boolean needUpdateTime)
    {
        if (model.strIcon==null)
        {
            model.strIcon = CategoryModel.getIconPath(model.intProviderID,model.intCategoryID);
        }
        if (needUpdateTime)
        {
            // Stamped at every edit: installs holding an older copy take it on download.
            model.strUpdateTime = getCurrentDate();
            model.intState = PasswordStateType.Edit;
        }else{
            model.intState = PasswordStateType.Sync;
        }

        if (model.intCategoryID == PasswordType.Login) {
            return editLogin(context, model);
        }else if (model.intCategoryID == PasswordType.Device) {
            return editDevice(context, model);
        }else  if (model.intCategoryID == PasswordType.Bank) {
            return editBank(context, model);
        }else if (model.intCategoryID == PasswordType.License) {
            return editLicense(context, model);
        }else if (model.intCategoryID == PasswordType.Contact) {
            return editContact(context, model);
        }else  if (model.intCategoryID == PasswordType.Website) {
            return editWebsite(context, model);
        }else if (model.intCategoryID == PasswordType.Note) {
            return editNote(context, model);
        }
        return false;
    }

    /**
     * Overwrites every editable column of the row whose ID matches; CreateTime is never changed.
     * An ID with no matching row updates nothing, and true is still returned because execSQL does
     * not throw. The same encrypt and escape rules as addLogin apply, so the encrypted fields must
     * be non-null.
     */
    public boolean editLogin(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "update Login set Name='"+escapeSql(model.strName)+"'";
        sql = sql + ",Password='"+getEncode(model.strPassword)+"'";
        sql = sql + ",Note='"+getEncode(model.strNote)+"'";
        sql = sql + ",UserName='"+getEncode(model.strUserName)+"'";
        sql = sql + ",Website='"+escapeSql(model.strWebsite)+"'";
        sql = sql + ",Icon='"+model.strIcon+"'";
        sql = sql + ",UpdateTime='"+model.strUpdateTime+"'";
        sql = sql + ",LoginID="+model.intProviderID;
        sql = sql + ",State="+model.intState;
        sql = sql + ",UseCount="+model.intUseCount;
        sql = sql + " where ID='"+model.strID+"'";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * Same rules as editLogin, plus the coordinates and DeviceID.
     */
    public boolean editDevice(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "update Device set Name='"+escapeSql(model.strName)+"'";
        sql = sql + ",Password='"+getEncode(model.strPassword)+"'";
        sql = sql + ",Note='"+getEncode(model.strNote)+"'";
        sql = sql + ",UserName='"+getEncode(model.strUserName)+"'";
        sql = sql + ",Longitude="+model.doubleLongitude;
        sql = sql + ",Latitude="+model.doubleLatitude;
        sql = sql + ",Icon='"+model.strIcon+"'";
        sql = sql + ",UpdateTime='"+model.strUpdateTime+"'";
        sql = sql + ",DeviceID="+model.intProviderID;
        sql = sql + ",State="+model.intState;
        sql = sql + ",UseCount="+model.intUseCount;
        sql = sql + " where ID='"+model.strID+"'";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }

        db.close();
        return result;
    }

    /**
     * SecurityCode, CardNo and ValidityDate are re-encrypted on every edit, so none of them may be
     * null.
     */
    public boolean editBank(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "update Bank set Name='"+escapeSql(model.strName)+"'";
        sql = sql + ",Password='"+getEncode(model.strPassword)+"'";
        sql = sql + ",Note='"+getEncode(model.strNote)+"'";
        sql = sql + ",SecurityCode='"+getEncode(model.strCode)+"'";
        sql = sql + ",CardNo='"+getEncode(model.strCard)+"'";
        sql = sql + ",ValidityDate='"+getEncode(model.strExpirationDate)+"'";
        sql = sql + ",Icon='"+model.strIcon+"'";
        sql = sql + ",UpdateTime='"+model.strUpdateTime+"'";
        sql = sql + ",BankID="+model.intProviderID;
        sql = sql + ",State="+model.intState;
        sql = sql + ",UseCount="+model.intUseCount;
        sql = sql + " where ID='"+model.strID+"'";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * No provider column, as in addLicense.
     */
    public boolean editLicense(Context context,PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "update License set Name='"+escapeSql(model.strName)+"'";
        sql = sql + ",Password='"+getEncode(model.strPassword)+"'";
        sql = sql + ",Note='"+getEncode(model.strNote)+"'";
        sql = sql + ",Icon='"+model.strIcon+"'";
        sql = sql + ",UpdateTime='"+model.strUpdateTime+"'";
        sql = sql + ",State="+model.intState;
        sql = sql + ",UseCount="+model.intUseCount;
        sql = sql + " where ID='"+model.strID+"'";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * PhoneNo and Email are re-encrypted, and the coordinates are rewritten from the model's
     * doubles.
     */
    public boolean editContact(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "update Contact set Name='"+escapeSql(model.strName)+"'";
        sql = sql + ",Password='"+getEncode(model.strPassword)+"'";
        sql = sql + ",Note='"+getEncode(model.strNote)+"'";
        sql = sql + ",PhoneNo='"+getEncode(model.strPhone)+"'";
        sql = sql + ",Email='"+getEncode(model.strEmail)+"'";
        sql = sql + ",Longitude="+model.doubleLongitude;
        sql = sql + ",Latitude="+model.doubleLatitude;
        sql = sql + ",Icon='"+model.strIcon+"'";
        sql = sql + ",UpdateTime='"+model.strUpdateTime+"'";
        sql = sql + ",State="+model.intState;
        sql = sql + ",UseCount="+model.intUseCount;
        sql = sql + " where ID='"+model.strID+"'";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * Website stays escaped plain text, as in addWebsite.
     */
    public boolean editWebsite(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "update Website set Name='"+escapeSql(model.strName)+"'";
        sql = sql + ",Password='"+getEncode(model.strPassword)+"'";
        sql = sql + ",Note='"+getEncode(model.strNote)+"'";
        sql = sql + ",Website='"+escapeSql(model.strWebsite)+"'";
        sql = sql + ",Icon='"+model.strIcon+"'";
        sql = sql + ",UpdateTime='"+model.strUpdateTime+"'";
        sql = sql + ",State="+model.intState;
        sql = sql + ",UseCount="+model.intUseCount;
        sql = sql + " where ID='"+model.strID+"'";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * Rewrites the same columns addNote wrote, except that UpdateTime replaces CreateTime.
     */
    public boolean editNote(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "update Note set Name='"+escapeSql(model.strName)+"'";
        sql = sql + ",Password='"+getEncode(model.strPassword)+"'";
        sql = sql + ",Note='"+getEncode(model.strNote)+"'";
        sql = sql + ",Icon='"+model.strIcon+"'";
        sql = sql + ",UpdateTime='"+model.strUpdateTime+"'";
        sql = sql + ",State="+model.intState;
        sql = sql + ",UseCount="+model.intUseCount;
        sql = sql + " where ID='"+model.strID+"'";

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * The model's intState decides the action. With Delete the row is removed for good. Any other
     * state only records that state and UpdateTime, which is filled with the current time when
     * null. Example: a Note with state GiveUp yields "update Note set UpdateTime='…',State=4 where
     * ID='…'".
     */
    public boolean deletePassword(Context context, PasswordModel model)
    {
        boolean result = false;

        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        if (model.strUpdateTime==null) {
            model.strUpdateTime = getCurrentDate();
        }

        String tablePassword;
        if (model.intCategoryID==PasswordType.Login)
        {
            tablePassword = "Login";
        }else if (model.intCategoryID==PasswordType.Device) {
            tablePassword = "Device";
        }else if (model.intCategoryID==PasswordType.Bank) {
            tablePassword = "Bank";
        }else if (model.intCategoryID==PasswordType.License) {
            tablePassword = "License";
        }else if (model.intCategoryID==PasswordType.Contact) {
            tablePassword = "Contact";
        }else if (model.intCategoryID==PasswordType.Website) {
            tablePassword = "Website";
        }else if (model.intCategoryID==PasswordType.Note) {
            tablePassword = "Note";
        } else {
            return false;
        }
        String sql = "";
        if (PasswordStateType.Delete==model.intState) {
            sql = "delete from " + tablePassword + " where ID='" + model.strID + "'";
        }else{
            sql = "update " + tablePassword + " set UpdateTime='"+model.strUpdateTime+"',State="+model.intState+" where ID='" + model.strID + "'";
        }

        try {
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            Log.d("sql", e.getMessage());
        }
        db.close();
        return result;
    }

    /**
     * Dispatches on type and returns null for an unknown type or when no row has the ID.
     */
    public PasswordModel getPassword(Context context,String strID,int intCategoryID)
    {
        if (intCategoryID == PasswordType.Login) {
            return getLogin(context, strID);
        } else if (intCategoryID == PasswordType.Device) {
            return getDevice(context, strID);
        } else if (intCategoryID == PasswordType.Bank) {
            return getBank(context, strID);
        } else if (intCategoryID == PasswordType.License) {
            return getLicense(context, strID);
        } else if (intCategoryID == PasswordType.Contact) {
            return getContact(context, strID);
        } else if (intCategoryID == PasswordType.Website) {
            return getWebsite(context, strID);
        } else if (intCategoryID == PasswordType.Note) {
            return getNote(context, strID);
        }
        return null;
    }

    /**
     * Reads by position from SELECT *, so the indexes follow the column order of the Login CREATE
     * TABLE in createDefaultTable (ID 0 through State 11). Reordering that schema breaks these
     * reads. ID is the primary key, so at most one row loops. Password, Note and UserName are
     * decrypted and must be non-null in the row.
     */
    public PasswordModel getLogin(Context context, String strID)
    {
        PasswordModel model = null;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return model;
        }

        String sql = "select * from Login where ID='"+strID+"' ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String password = cursor.getString(2);
                String noteInfo = cursor.getString(3);
                String userName = cursor.getString(4);
                String website = cursor.getString(5);
                String icon = cursor.getString(6);
                int useCount = cursor.getInt(7);
                String updateTime = cursor.getString(8);
                String createTime = cursor.getString(9);
                int loginID = cursor.getInt(10);
                int state = cursor.getInt(11);

                model = new PasswordModel(strID,name,getDecWithString(password),PasswordType.Login);
                model.strNote = getDecWithString(noteInfo);
                model.strIcon = icon;
                model.intUseCount = useCount;
                model.intState = state;
                model.strCreateTime = createTime;
                model.strUpdateTime = updateTime;
                model.intProviderID = loginID;

                model.strUserName = getDecWithString(userName);
                model.strWebsite = website;
            }
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * Positions follow the Device schema, with Longitude at 5 and Latitude at 6. Coordinates are
     * read as float and then widened into the double fields.
     */
    public PasswordModel getDevice(Context context, String strID)
    {
        PasswordModel model = null;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return model;
        }

        String sql = "select * from Device where ID='"+strID+"' ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String password = cursor.getString(2);
                String noteInfo = cursor.getString(3);
                String userName = cursor.getString(4);
                float  longitude = cursor.getFloat(5);
                float latitude = cursor.getFloat(6);
                String icon = cursor.getString(7);
                int useCount = cursor.getInt(8);
                String updateTime = cursor.getString(9);
                String createTime = cursor.getString(10);
                int deviceID = cursor.getInt(11);
                int state = cursor.getInt(12);

                model = new PasswordModel(strID,name,getDecWithString(password),PasswordType.Device);
                model.strNote = getDecWithString(noteInfo);
                model.strIcon = icon;
                model.intUseCount = useCount;
                model.intState = state;
                model.strCreateTime = createTime;
                model.strUpdateTime = updateTime;
                model.intProviderID = deviceID;

                model.strUserName = getDecWithString(userName);
                model.doubleLongitude = longitude;
                model.doubleLatitude = latitude;
            }
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * Positions follow the Bank schema. All five text secrets are decrypted, so none may be null
     * in the row.
     */
    public PasswordModel getBank(Context context, String strID)
    {
        PasswordModel model = null;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return model;
        }

        String sql = "select * from Bank where ID='"+strID+"' ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String password = cursor.getString(2);
                String noteInfo = cursor.getString(3);
                String code = cursor.getString(4);
                String card = cursor.getString(5);
                String expirationDate = cursor.getString(6);
                String icon = cursor.getString(7);
                int useCount = cursor.getInt(8);
                String updateTime = cursor.getString(9);
                String createTime = cursor.getString(10);
                int bankID = cursor.getInt(11);
                int state = cursor.getInt(12);

                model = new PasswordModel(strID,name,getDecWithString(password),PasswordType.Bank);
                model.strNote = getDecWithString(noteInfo);
                model.strIcon = icon;
                model.intUseCount = useCount;
                model.intState = state;
                model.strCreateTime = createTime;
                model.strUpdateTime = updateTime;
                model.intProviderID = bankID;

                model.strCode = getDecWithString(code);
                model.strCard = getDecWithString(card);
                model.strExpirationDate = getDecWithString(expirationDate);
            }
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * License has no provider column, so State sits at 8 and intProviderID is not set.
     */
    public PasswordModel getLicense(Context context, String strID)
    {
        PasswordModel model = null;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return model;
        }

        String sql = "select * from License where ID='"+strID+"' ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String password = cursor.getString(2);
                String noteInfo = cursor.getString(3);
                String icon = cursor.getString(4);
                int useCount = cursor.getInt(5);
                String updateTime = cursor.getString(6);
                String createTime = cursor.getString(7);
                int state = cursor.getInt(8);

                model = new PasswordModel(strID,name,getDecWithString(password),PasswordType.License);
                model.strNote = getDecWithString(noteInfo);
                model.strIcon = icon;
                model.intUseCount = useCount;
                model.intState = state;
                model.strCreateTime = createTime;
                model.strUpdateTime = updateTime;
            }
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * Positions follow the Contact schema. Phone and email are decrypted, and the coordinates are
     * read as float like in getDevice.
     */
    public PasswordModel getContact(Context context, String strID)
    {
        PasswordModel model = null;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return model;
        }

        String sql = "select * from Contact where ID='"+strID+"' ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String password = cursor.getString(2);
                String noteInfo = cursor.getString(3);
                String phone = cursor.getString(4);
                String email = cursor.getString(5);
                float longitude = cursor.getFloat(6);
                float latitude = cursor.getFloat(7);
                String icon = cursor.getString(8);
                int useCount = cursor.getInt(9);
                String updateTime = cursor.getString(10);
                String createTime = cursor.getString(11);
                int state = cursor.getInt(12);

                model = new PasswordModel(strID,name,getDecWithString(password),PasswordType.Contact);
                model.strNote = getDecWithString(noteInfo);
                model.strIcon = icon;
                model.intUseCount = useCount;
                model.intState = state;
                model.strCreateTime = createTime;
                model.strUpdateTime = updateTime;

                model.strPhone = getDecWithString(phone);
                model.strEmail = getDecWithString(email);
                model.doubleLongitude = longitude;
                model.doubleLatitude = latitude;
            }
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * Website at position 4 is plain text and is not decrypted.
     */
    public PasswordModel getWebsite(Context context, String strID)
    {
        PasswordModel model = null;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return model;
        }

        String sql = "select * from Website where ID='"+strID+"' ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String password = cursor.getString(2);
                String noteInfo = cursor.getString(3);
                String website = cursor.getString(4);
                String icon = cursor.getString(5);
                int useCount = cursor.getInt(6);
                String updateTime = cursor.getString(7);
                String createTime = cursor.getString(8);
                int state = cursor.getInt(9);

                model = new PasswordModel(strID,name,getDecWithString(password),PasswordType.Website);
                model.strNote = getDecWithString(noteInfo);
                model.strIcon = icon;
                model.intUseCount = useCount;
                model.intState = state;
                model.strCreateTime = createTime;
                model.strUpdateTime = updateTime;

                model.strWebsite = website;
            }
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * Same layout as getLicense, because the Note and License tables share their column order.
     */
    public PasswordModel getNote(Context context, String strID)
    {
        PasswordModel model = null;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return model;
        }

        String sql = "select * from Note where ID='"+strID+"' ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String password = cursor.getString(2);
                String noteInfo = cursor.getString(3);
                String icon = cursor.getString(4);
                int useCount = cursor.getInt(5);
                String updateTime = cursor.getString(6);
                String createTime = cursor.getString(7);
                int state = cursor.getInt(8);

                model = new PasswordModel(strID,name,getDecWithString(password),PasswordType.Note);
                model.strNote = getDecWithString(noteInfo);
                model.strIcon = icon;
                model.intUseCount = useCount;
                model.intState = state;
                model.strCreateTime = createTime;
                model.strUpdateTime = updateTime;
            }
            cursor.close();
        }
        db.close();

        return model;
    }

    /**
     * Marks one entry as matching the server. A row in state Delete is removed; any other row is
     * rewritten as Sync through the per-type edit methods, which keeps its loaded UpdateTime
     * unchanged. The row must exist: getPassword returns null for a missing ID or unknown type,
     * and dereferencing it throws.
     */
    public boolean changeLocalPasswordState(Context context, String strID, int intCategoryID)
    {
        boolean ret = false;

        PasswordModel model = getPassword(context,strID,intCategoryID);
        if (model.intState==PasswordStateType.Delete)
        {
            ret = deletePassword(context,model);
            model.intState = PasswordStateType.Sync;
        }else{
            model.intState = PasswordStateType.Sync;
            if (model.intCategoryID==PasswordType.Login)
            {
                ret = editLogin(context,model);
            }else if (model.intCategoryID==PasswordType.Device)
            {
                ret = editDevice(context,model);
            }else  if (model.intCategoryID==PasswordType.Bank)
            {
                ret = editBank(context,model);
            }else  if (model.intCategoryID==PasswordType.License)
            {
                ret = editLicense(context,model);
            }else  if (model.intCategoryID==PasswordType.Contact)
            {
                ret = editContact(context,model);
            }else  if (model.intCategoryID==PasswordType.Website)
            {
                ret = editWebsite(context,model);
            }else  if (model.intCategoryID==PasswordType.Note)
            {
                ret = editNote(context,model);
            }
        }
        return ret;
    }

    /**
     * Counts a use of an entry without touching UpdateTime. A row at Sync moves to Used so it
     * shows up in getAllPassword's pending list; Add, Edit and other states are kept. Example:
     * UseCount 4 at Sync becomes 5 at Used. The row must exist, as in changeLocalPasswordState.
     */
    public boolean usePassword(Context context, String strID, int intCategoryID)
    {
        boolean ret = false;

        PasswordModel model = getPassword(context,strID,intCategoryID);
        model.intUseCount += 1;
        if (model.intState==PasswordStateType.Sync)
        {
            model.intState = PasswordStateType.Used;
        }
        if (model.intCategoryID==PasswordType.Login)
        {
            ret = editLogin(context,model);
        }else if (model.intCategoryID==PasswordType.Device)
        {
            ret = editDevice(context,model);
        }else  if (model.intCategoryID==PasswordType.Bank)
        {
            ret = editBank(context,model);
        }else  if (model.intCategoryID==PasswordType.License)
        {
            ret = editLicense(context,model);
        }else  if (model.intCategoryID==PasswordType.Contact)
        {
            ret = editContact(context,model);
        }else  if (model.intCategoryID==PasswordType.Website)
        {
            ret = editWebsite(context,model);
        }else  if (model.intCategoryID==PasswordType.Note)
        {
            ret = editNote(context,model);
        }
        return ret;
    }

    /**
     * Startup routine, required before the other methods. It stores the Context as the static
     * fallback, then either loads the saved user or builds a fresh schema, and finally replaces
     * ServiceProvider.db with the asset copy on every call.
     */
    public void createDefaultTable(Context context){
        activity = context;
        File dbfiles = context.getDatabasePath("password.db");
        // The databases directory may not exist on a fresh install, and the file cannot be created
        // without it.
        dbfiles.getParentFile().mkdirs();

        Log.d("sql", dbfiles.toString());
        // Session fields are cleared first so that a missing User row leaves them empty rather
        // than stale.
        strPassword="";
        strToken="";
        strEmail="";
        if(dbfiles.exists()){
            Log.d("begin", "密码完成");

            getUser(context);

        }else{
            // The passphrase here must match the one in openPassword and openCategory, or later
            // opens fail and return null.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfiles, "DATABASE_PASSWORD_PLACEHOLDER", null);
            String sql = "";
            // getUser and changeUser address the account by rowid 1, so only the first inserted
            // User row is used.
            sql = "create table if not exists User (Token text primary key, Email text, Password text, Payment text)";
            db.execSQL(sql);
            // The column order of each CREATE TABLE is the index layout the getX readers depend
            // on. Each CategoryID default equals the PasswordType value, so rows read from a UNION
            // report their own type.
            sql = "create table if not exists Login (ID text primary key, Name text, Password text, Note text, UserName text, Website text, Icon text, UseCount integer DEFAULT 0, UpdateTime text, CreateTime text, LoginID integer, State integer, CategoryID integer default 1)";
            db.execSQL(sql);
            sql = "create table if not exists Device (ID text primary key, Name text, Password text, Note text, UserName text, Longitude real, Latitude real, Icon text, UseCount integer DEFAULT 0, UpdateTime text, CreateTime text, DeviceID integer, State integer, CategoryID integer default 2)";
            db.execSQL(sql);
            sql = "create table if not exists Bank (ID text primary key, Name text, Password text, Note text, SecurityCode text, CardNo text, ValidityDate text, Icon text, UseCount integer DEFAULT 0, UpdateTime text, CreateTime text, BankID integer, State integer, CategoryID integer default 3)";
            db.execSQL(sql);
            sql = "create table if not exists License (ID text primary key, Name text, Password text, Note text, Icon text, UseCount integer DEFAULT 0, UpdateTime text, CreateTime text, State integer, CategoryID integer default 4)";
            db.execSQL(sql);
            sql = "create table if not exists Contact (ID text primary key, Name text, Password text, Note text, PhoneNo text, Email text, Longitude real, Latitude real, Icon text, UseCount integer DEFAULT 0, UpdateTime text, CreateTime text, State integer, CategoryID integer default 5)";
            db.execSQL(sql);
            sql = "create table if not exists Website (ID text primary key, Name text, Password text, Note text, Website, Icon text, UseCount integer DEFAULT 0, UpdateTime text, CreateTime text, State integer, CategoryID integer default 6)";
            db.execSQL(sql);
            sql = "create table if not exists Note (ID text primary key, Name text, Password text, Note text, Icon text, UseCount integer DEFAULT 0, UpdateTime text, CreateTime text, State integer, CategoryID integer default 7)";
            db.execSQL(sql);

            db.close();
            Log.d("begin", "生成密码");
        }

        File dbServiceProvider = context.getDatabasePath("ServiceProvider.db");
        dbServiceProvider.mkdirs();

        Log.d("sql", dbfiles.toString());
        // Any existing file is removed so the asset copy below replaces it whole.
        if(dbServiceProvider.exists()){
            dbServiceProvider.delete();
        }

        try{
            //得到资源
            AssetManager am = context.getAssets();
            //得到数据库的输入流
            InputStream is = am.open("ServiceProvider.sqlite");
            //用输出流写到数据库文件
            FileOutputStream fos = new FileOutputStream(dbServiceProvider);

            byte[] buffer = new byte[1024];

            int count = 0;
            // read returns -1 at end of stream, and only the count bytes filled on each pass are
            // written.
            while((count = is.read(buffer)) != -1){
                fos.write(buffer, 0, count);
            }

            fos.flush();
            is.close();
            fos.close();

            Log.d("begin", "字典完成");

        }catch (Exception e) {
            e.printStackTrace();
            Log.d("begin", "字典出错");
        }

    }

    /**
     * Deletes the row with this email along with any row whose email is empty, then clears the
     * session strings. payState and isRenew are left as they were.
     */
    public boolean deleteUser(Context context,String email)
    {
        boolean result = false;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql = "delete from User where email = '" + escapeSql(email) + "' or email = ''";
        try {
            db.execSQL(sql);
            strEmail = "";
            strToken = "";
            strPassword="";
            strPayMD5="";
            result = true;
        }
        catch (Exception e) {
            Log.d("sql", e.getMessage());
        }

        db.close();

        return result;
    }

    /**
     * Keeps the current lock password hash and payment hash while changing the email and token.
     */
    public boolean changeUser(Context context,String email,String token){
        return changeUser(context,email,token,strPassword,strPayMD5);
    }

    /**
     * With a token already in session, updates User row 1. Otherwise it inserts a new row with
     * empty Password and Payment. An empty or null password writes Password='' and sets the
     * session value to null. An empty payMD5 leaves Payment unchanged but also nulls the session
     * value. Example: password "" and payMD5 "abc" give "UPDATE User SET
     * Token='t',Email='e',Password='',Payment='abc' where rowid=1". Session fields change only
     * after execSQL succeeds.
     */
    public boolean changeUser(Context context,String email,String token,String password,String payMD5){
        boolean result = false;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql;
        if(strToken!=null&&!strToken.isEmpty()){
            sql = "UPDATE User SET Token='"+escapeSql(token) + "',Email='" + escapeSql(email) + "',Password='";
            if(password!=null&&!password.isEmpty()){
                // The password is written unescaped; callers pass the stored MD5 hex, which
                // contains no quotes.
                sql+=password;
            }else{
                password=null;
            }
            if(payMD5!=null&&!payMD5.isEmpty()){
                sql += "',Payment='" + escapeSql(payMD5);
            }else{
                payMD5=null;
            }
            sql+= "' where rowid=1";
        }else{
            sql = "Insert into User (Token,Email,Password,Payment) values('" + escapeSql(token) + "','" + escapeSql(email) + "','','')";
            password=null;
            payMD5=null;
        }

        try {
            db.execSQL(sql);
            strEmail=email;
            strToken=token;
            strPassword=password;
            strPayMD5=payMD5;
            result = true;
        }
        catch (Exception e) {
            Log.d("sql", e.getMessage());
        }

        db.close();

        return result;
    }

    /**
     * Stores the MD5 hex of a new lock password, or '' to remove the lock, in every User row.
     * md5("") returns "", so the session value matches the column in both cases. The argument must
     * be non-null because length() is called on it. Example: after changePassword(ctx, ""),
     * checkPassword accepts any input.
     */
    public boolean changePassword(Context context,String strPassword){

        boolean result = false;
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return result;
        }

        String sql;
        if(strPassword.length()>0){
            sql = "UPDATE User SET Password='" + md5(strPassword)+"'";

        }else{
            sql = "UPDATE User SET Password=''";
        }

        try {
            db.execSQL(sql);
            this.strPassword = md5(strPassword);
            result = true;
        }
        catch (Exception e) {
            Log.d("sql", e.getMessage());
        }

        db.close();

        return result;
    }

    /**
     * Loads User row 1 into the session fields. With no row, the fields keep the empty values
     * createDefaultTable set just before. The else branch runs only when rawQuery returns no
     * cursor at all.
     */
    private void getUser(Context context){
        SQLiteDatabase db = openPassword(context);
        if (db == null) {
            return;
        }
        Cursor cs = db.rawQuery("select * from User", null);

        cs.getCount();

        if (cs != null) {

            while (cs.moveToNext()) {

                cs.getString(1);

                cs.getString(0);

            }
            cs.close();
        }

        // Columns follow the User schema: Token, Email, Password, Payment.
        cs = db.rawQuery("select * from User where rowid=1", null);
        if (cs != null) {
            while (cs.moveToNext()) {

                strToken = cs.getString(0);
                strEmail = cs.getString(1);
                strPassword = cs.getString(2);
                strPayMD5 = cs.getString(3);

            }
            cs.close();
        }else{
            strToken = "";
            strEmail = "";
            strPassword = "";
            strPayMD5 = "";
        }

        db.close();

    }

    public String getDateString(Date dt){
        return getDateString(dt,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A new SimpleDateFormat on each call means no formatter is shared between threads, since
     * SimpleDateFormat is not thread-safe. It uses the default locale and time zone.
     */
    public String getDateString(Date dt,String format){
        return new SimpleDateFormat(format).format(dt);
    }

    /**
     * The fixed-width "yyyy-MM-dd HH:mm:ss" text sorts in time order as a string, which the
     * CreateTime and UpdateTime ORDER BY clauses rely on.
     */
    public String getCurrentDate()
    {
        return getDateString(new Date(System.currentTimeMillis()));
    }

    /**
     * Empty strings are stored as empty, not encrypted. If encryption throws, the plain value is
     * returned and stored as it is. A null value throws before the try block.
     */
    private String getEncode(String value)
    {
        if(value.isEmpty()){
            return value;
        }
        try {
            return encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Inverse of getEncode. Empty input stays empty, and a value that decrypts to the text "null"
     * becomes "". If decryption fails, for example on text that is not valid Base64 or that has
     * bad padding, the input is returned unchanged, so values stored in plain text read back
     * as-is.
     */
    private String getDecWithString(String strValue) {
        if(strValue.isEmpty()){
            return strValue;
        }
        String result = "";
        try {
            result = decrypt(strValue);
            if(result.equals("null")){
                result="";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = strValue;
        }
        return result;
    }

    /**
     * Decodes Base64 without line wrapping, then runs DES in CBC mode with PKCS5 padding under
     * DESKey and DESIV. DESKeySpec uses the first 8 bytes of the key and throws if there are
     * fewer. Bytes are turned back into text with the platform default charset, matching encrypt.
     */
    private String decrypt(String value) throws Exception {
        IvParameterSpec zeroIv = new IvParameterSpec(DESIV);
        DESKeySpec dks = new DESKeySpec((DESKey).getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte[] result = Base64.decode(value, Base64.NO_WRAP);
        byte[] decryptedData = cipher.doFinal(result);
        return new String(decryptedData);
    }

    /**
     * PKCS5 pads to a multiple of 8 bytes before Base64. Example: 5 input bytes give 8 cipher
     * bytes and 12 Base64 characters; 8 input bytes give 16 cipher bytes and 24 characters.
     * NO_WRAP keeps the output on one line, so it fits inside a single SQL literal.
     */
    private String encrypt(String value) throws Exception {
        IvParameterSpec zeroIv = new IvParameterSpec(DESIV);
        DESKeySpec dks = new DESKeySpec((DESKey).getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        byte[] encryptedData = cipher.doFinal((value).getBytes());
        value = new String(Base64.encode(encryptedData, Base64.NO_WRAP));
        return value;
    }

    /**
     * With no lock hash stored, any input is accepted. Otherwise the MD5 hex of the input must
     * equal the stored hash exactly.
     */
    public boolean checkPassword(String password){
        if(strPassword==null||strPassword.isEmpty()){
            return true;
        }else{
            return md5(password).equals(strPassword);
        }
    }

    //MD5加密，32位
    public static String md5(String str) {
        // Null and empty input both return "" without hashing, which is how an empty lock password
        // maps to "no lock".
        if (TextUtils.isEmpty(str))
            return "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The string is hashed as bytes in the platform default charset, so hashes made under
            // a different charset would not match.
            messageDigest.update(str.getBytes());

            byte[] byteArray = messageDigest.digest();

            StringBuffer md5StrBuff = new StringBuffer();
            // Each byte is masked to 0 through 255 and written as two hex digits, with a leading
            // zero where needed. Example: 0x0A becomes "0a", so 16 digest bytes always give 32
            // characters.
            for(int i=0;i<byteArray.length;i++){
                if(Integer.toHexString(0xFF & byteArray[i]).length()==1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF&byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF&byteArray[i]));
            }
            return md5StrBuff.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
