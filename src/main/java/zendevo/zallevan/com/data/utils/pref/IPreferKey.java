/*
 * Enums satisfy name() automatically; its value is the stored key.
 */
package zendevo.zallevan.com.data.utils.pref;

public interface IPreferKey {
    public String name();
}
