/*
 * Names preference files; toString returns the file name, such as "user_info", not the constant.
 */
package zendevo.zallevan.com.data.utils.pref;

public enum  PreferenceNameEnum {
    DEFAULT("default"),
    USER_INFO("user_info");

    private String mName;

    PreferenceNameEnum(String name){
        this.mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
