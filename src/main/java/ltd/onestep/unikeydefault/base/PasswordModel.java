package ltd.onestep.unikeydefault.base;

public class PasswordModel {
    // 物件字段
    public int intCategoryID; // 类别
    public String strName; // 密码名字称
    public String strPassword; // 密码
    public String strID; // 对应服务器数据ID
    public String strWebsite; // 网站
    public String strUserName; // 用户名
    public int intCount; // 数量
    public int intProviderID; // 按intCategoryID，相应类别下的item
    public String strIcon; // 对应的图标
    public String strNote; // 备注
    public String strEmail; // 联系人的邮箱
    public double doubleLongitude; // 经度
    public double doubleLatitude; // 纬度
    public String strOldPassword; // 旧密码
    public String strCode; // 银行的安全码
    public String strCard; // 银行的卡号
    public String strExpirationDate; // 银行的有效期
    public String strPhone; // 联系人的电话
    public String strUpdateTime; // 修改时间，服务器上的，上传到服务器时使用
    public String strCreateTime; // 创建时间
    public int intUseCount; // 使用次数
    public int intState; // 状态，对应 PasswordStateType


    public PasswordModel(String id, String name, String password, int categoryID) {
        this.intCategoryID = categoryID;
        this.strName = name;
        this.strPassword = password;
        this.strID = id;
    }
}
