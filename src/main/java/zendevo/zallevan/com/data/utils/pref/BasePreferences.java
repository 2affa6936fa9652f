/*
 * Wraps one Android SharedPreferences file whose name and mode come from the subclass, keyed by
 * IPreferKey.name(). Numbers, strings, lists and byte arrays are all written as strings through
 * one shared editor that commits after each write. Booleans use the native boolean type, so a key
 * must be read back with the same family it was written with. Numeric getters parse the stored
 * text, so a non-numeric stored value makes them throw.
 */
package zendevo.zallevan.com.data.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreferences {

    private SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEditor;

    /**
     * Both constructors call the abstract getPreferenceName and getFileMode before the subclass
     * constructor body runs, so implementations must return values that do not depend on subclass
     * instance fields.
     */
    protected BasePreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(getPreferenceName(), getFileMode());
        mEditor = mSharedPreferences.edit();
    }

    protected BasePreferences(Context context, boolean isSecure){
        if(isSecure){
            // The secure variant swaps in SecurePreferences, and every method below reaches it
            // only through the SharedPreferences interface.
            mSharedPreferences=new SecurePreferences(context,getPreferenceName(),getFileMode());
        }else{
            mSharedPreferences=context.getSharedPreferences(getPreferenceName(), getFileMode());
        }
        mEditor=mSharedPreferences.edit();
    }

    /**
     * 此处key限制为IPreferKey
     * @param key
     * @param value
     * @param <S>
     */
    public <S extends Number> void set(IPreferKey key, S value){
        // For boxed numbers this overload is chosen over the generic one; 42 is stored as the
        // string "42", which get(key, Number) later returns as text.
        mEditor.putString(key.name(),String.valueOf(value));
        mEditor.commit();
    }

    public <T> void set(IPreferKey key, T value){
        // Any value becomes text via String.valueOf, so a null value is stored as the four-letter
        // string "null" rather than removing the key.
        mEditor.putString(key.name(), String.valueOf(value));
        mEditor.commit();
    }

    public <S extends Number> String get(IPreferKey key, S defaultValue){
        // Returns text, not a number: with nothing stored and default 5 the result is "5", which
        // getInt then parses; an empty stored string also falls back to the default.
        String result = defaultValue.toString();
        String value = mSharedPreferences.getString(key.name(),"");
        if(!TextUtils.isEmpty(value)){
            result = value;
        }

        return result;
    }

    public <T> T get(IPreferKey key, T defaultValue){
        T result = defaultValue;
        String value = mSharedPreferences.getString(key.name(),"");
        if(!TextUtils.isEmpty(value)){
            // The stored value is always a String, so a String comes back whenever one is stored,
            // whatever the type of the default.
            result = (T) value;
        }

        return result;
    }

    public boolean contains(IPreferKey key){
        return mSharedPreferences.contains(key.name());
    }

    @Deprecated
    public boolean contains(String key){
        return mSharedPreferences.contains(key);
    }

    /**
     * 获取int类型的值
     * @param key
     * @param defaultValue
     * @return
     */
    public int getInt(IPreferKey key, int defaultValue){
        // The int argument boxes to Integer, which selects the Number overload of get and yields
        // text; a stored value such as "abc" makes parseInt throw NumberFormatException.
        String value = get(key, defaultValue);
        return Integer.parseInt(value);
    }

    /**
     * 设置Int型的值
     * @param key
     * @param value
     */
    public void setInt(IPreferKey key, int value){
        set(key, value);
    }

    /**
     * 获取String的值
     * @param key
     * @param defaultValue
     * @return
     */
    public String getString(IPreferKey key, String defaultValue){
        // Reads the raw string, so unlike get it returns an empty stored value as is instead of
        // the default.
        return mSharedPreferences.getString(key.name(),defaultValue);
    }

    /**
     * 设置String的值
     * @param key
     * @param value
     */
    public void setString(IPreferKey key, String value){
        set(key, value);
    }

    @Deprecated
    public String getString(String key, String defaultValue){
        return mSharedPreferences.getString(key,defaultValue);
    }

    @Deprecated
    public void setString(String key, String value){
        mEditor.putString(key, value);
        mEditor.commit();
    }

    /**
     * 获取long型的值, 内部用String存储，并不会影响其精度
     * @param key
     * @param defaultValue
     * @return
     */
    public long getLong(IPreferKey key, long defaultValue){
        // The default is passed as text so that a missing key parses back to defaultValue; an
        // empty stored string makes parseLong throw.
        String value = mSharedPreferences.getString(key.name(), ""+defaultValue);
        return  Long.parseLong(value);
    }

    /**
     * 设置long型的值
     * @param key
     * @param value
     */
    public void setLong(IPreferKey key, Long value){
        set(key, value);
    }

    /**
     * 获取boolean型的值
     * @param key
     * @param defaultValue
     * @return
     */
    public boolean getBoolean(IPreferKey key, boolean defaultValue){
        // Only values written by setBoolean match here; a key written as text by set makes
        // SharedPreferences throw ClassCastException.
        return mSharedPreferences.getBoolean(key.name(),defaultValue);
    }

    /**
     * 设置boolean型的值
     * @param key
     * @param value
     */
    public void setBoolean(IPreferKey key, Boolean value){
        // A null key is ignored, while a null value throws NullPointerException when it is unboxed
        // for putBoolean.
        if(key != null) {
            mEditor.putBoolean(key.name(), value);
            mEditor.commit();
        }
    }

    @Deprecated
    public byte[] getBytes(IPreferKey key, byte[] defaultValue){
        byte[] result = defaultValue;
        String value = mSharedPreferences.getString(key.name(),"");
        if(!TextUtils.isEmpty(value)){
            // The bytes are stored as Base64 text by setByte.
            result = Base64.decode(value, Base64.DEFAULT);
        }

        return result;
    }

    @Deprecated
    public void setByte(IPreferKey key, byte[] value){
        setString(key, Base64.encodeToString(value, Base64.DEFAULT));
    }

    /**
     * 获取Short型的值
     * @param key
     * @param defaultValue
     * @return
     */
    public Short getShort(IPreferKey key, Short defaultValue){
        return Short.valueOf(get(key, defaultValue));
    }

    public void setShort(IPreferKey key, Short value){
        set(key, value);
    }

    public Float getFloat(IPreferKey key, Float defaultValue){
        return Float.valueOf(get(key, defaultValue));
    }

    public void setDouble(IPreferKey key, Double value){
        set(key, value);
    }

    public  Double getDouble(IPreferKey key, Double defaultVale){
        return Double.valueOf(get(key, defaultVale));
    }

    public void setFloat(IPreferKey key, Float value){
        set(key, value);
    }

    public <T> void setList(IPreferKey key, List<T> array){
        if(array != null && !array.isEmpty()){
            // A list [1, 2] becomes "1,2," with a trailing comma; a null or empty list writes
            // nothing, so any earlier value stays in place.
            StringBuilder sb = new StringBuilder();
            for(T t: array){
                sb.append(t.toString());
                sb.append(",");
            }
            set(key, sb.toString());
        }
    }

    public List<Number> getList(IPreferKey key, String defaultValue){
        List<Number> array = new ArrayList<>();
        String values = mSharedPreferences.getString(key.name(), defaultValue);
        if(!TextUtils.isEmpty(values)){
            // split drops trailing empty strings, so "1,2," gives ["1","2"]; each part is parsed
            // as an Integer, so non-integer elements throw NumberFormatException.
            String[] strs = values.split(",");
            for(String value: strs){
                array.add(Integer.parseInt(value));
            }
        }

        return array;
    }

    /**
     * 移除某个key
     * @param key
     */
    public void remove(IPreferKey key){
        mEditor.remove(key.name());
        mEditor.commit();
    }

    /**
     * 批量移除
     * @param keys
     */
    public void remove(IPreferKey... keys){
        // Each key is removed and committed on its own, so a null entry throws only after the
        // earlier keys are already committed.
        for(IPreferKey key: keys){
            mEditor.remove(key.name());
            mEditor.commit();
        }
    }

    /**
     *清理全部数据
     * @param field
     */
    public void clear(IPreferKey field){
        // The argument is not read; every entry in this preference file is removed.
        mEditor.clear();
        mEditor.commit();
    }

    /**
     * 获取对应的FileName
     * @return
     */
    public abstract String getPreferenceName();

    /**
     * 获取对应的文件模式
     * @return
     */
    public abstract int getFileMode();
}
