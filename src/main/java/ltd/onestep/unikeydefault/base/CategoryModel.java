/*
 * Holds one category entry (ID, name, type, icon, website, count) and maps a provider ID and
 * password type to a drawable icon name.
 */
package ltd.onestep.unikeydefault.base;

public class CategoryModel {
    public int intID;
    public String strName;
    public int intCategoryID;
    public String strIcon;
    public  String strWebsite;
    public  int intCount;

    /**
     * Only ID, name, icon and category are set; strWebsite stays null and intCount stays 0 until a
     * caller assigns them.
     */
    public CategoryModel(int providerID, String name, int passwordType) {
        this.intID = providerID;
        this.strName = name;
        this.strIcon = getIconPath(providerID, passwordType);
        this.intCategoryID = passwordType;
    }

    /**
     * The icon name is chosen by type and provider. Types above 3, or provider 0, give
     * "vector_password_<type>". Provider 1 gives "vector_password_new". Otherwise types 1, 2 and 3
     * map to login, device and bank. Examples: (5, 2) gives "vector_device_5", (0, 7) gives
     * "vector_password_7", and (2, 0) or any negative type gives "vector_password_0".
     */
    public static String getIconPath(int providerID, int passwordType) {
        String name;
        if(passwordType>3||providerID == 0) {
            name = "vector_password_" + String.valueOf(passwordType);
        } else if(providerID==1){
            name = "vector_password_new";
        }else{
            if(passwordType==1){
                name = "vector_login_" + String.valueOf(providerID);
            }else if(passwordType==2){
                name = "vector_device_" + String.valueOf(providerID);
            }else if(passwordType==3){
                name = "vector_bank_" + String.valueOf(providerID);
            }else{
                name = "vector_password_0";
            }
        }
        return name;
    }
}
