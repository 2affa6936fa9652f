/*
 * Method annotation kept at run time and carrying an int value, so reflection can read it while
 * the app runs.
 */
package zendevo.zallevan.com.data.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AfterPermissionGranted {
    int value();
}
