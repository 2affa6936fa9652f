/*
 * An empty deprecated class with no fields or methods.
 */
package zendevo.zallevan.com.netlib.model;

@Deprecated
public class MUserInfo {
}
