/*
 * Exposes the name "registrationId" as a static, non-final key.
 */
package push.registration;

public class PushConstants {
    public static String registrationIdKey = "registrationId";
}
