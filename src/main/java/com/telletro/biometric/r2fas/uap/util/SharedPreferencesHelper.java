/*
 * Persists registered users, grouped by service key, as one JSON document under a single key in
 * the default SharedPreferences, and stores the FCM device token under a second key. Every reader
 * loads that string, parses it with JsonUtil (so JsonUtil.init must already have run) and walks
 * ServiceDataSet, then each ServiceData, then each UserData. Writers parse the document, change
 * it, and write the whole set back through apply. Readers copy the owning service key onto each
 * UserData they return, and that change is not saved.
 */
package com.telletro.biometric.r2fas.uap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class SharedPreferencesHelper {

    private static final String PREFERENCE_KEY_SERVICE_DATA_SET = "com.telletro.biometric.r2fas.uap.serviceDataSet";
    private static final String PREFERENCE_KEY_FCM_DEVICE_TOKEN = "com.telletro.biometric.r2fas.uap.fcmDeviceToken";

    /**
     * Finds the entry for serviceKey, creating and appending one if it is missing. If a user with
     * the same userId already exists under that service, it returns without saving, so the display
     * name is not updated. Otherwise it appends the user and saves the whole set. The same userId
     * under two service keys makes two separate entries.
     */
    public static void addServiceUserData(String serviceKey, String userId, String userDisplayName, Context context) {
        ServiceDataSet serviceDataSet;
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            serviceDataSet = new ServiceDataSet();
        } else {
            serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        }

        // Parsed JSON may omit the list field, which leaves it null after Gson parses it.
        if (serviceDataSet.getServiceDataSet() == null) {
            serviceDataSet.setServiceDataSet(new ArrayList<ServiceData>());
        }

        ServiceData serviceData = null;
        for (ServiceData s : serviceDataSet.getServiceDataSet()) {
            if (s.getServiceKey().equals(serviceKey)) {
                serviceData = s;
                break;
            }
        }

        if (serviceData == null) {
            serviceData = new ServiceData();
            serviceData.setServiceKey(serviceKey);
            serviceData.setUserDataList(new ArrayList<UserData>());

            // The new service entry joins the set before the user is added, so both are written by
            // the single save at the end.
            serviceDataSet.getServiceDataSet().add(serviceData);
        }

        if (serviceData.getUserDataList() == null) {
            serviceData.setUserDataList(new ArrayList<UserData>());
        }

        for (UserData userData : serviceData.getUserDataList()) {
            if (userData.getUserId().equals(userId)) {
                return;
            }
        }

        UserData newUserData = new UserData();
        newUserData.setUserId(userId);
        newUserData.setUserDisplayName(userDisplayName);
        serviceData.getUserDataList().add(newUserData);

        saveString(PREFERENCE_KEY_SERVICE_DATA_SET, JsonUtil.convertFromObject(serviceDataSet), context);
    }

    /**
     * Sums the list sizes across all services. For example, services holding 2 and 1 users give 3,
     * and a userId stored under two services counts twice.
     */
    public static int countServiceUserDatas(Context context) {
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            return 0;
        }

        ServiceDataSet serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        if (serviceDataSet.getServiceDataSet() == null) {
            return 0;
        }

        int count = 0;
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() == null) {
                continue;
            }
            count += serviceData.getUserDataList().size();
        }

        return count;
    }

    /**
     * Returns the first user of the first service whose list is non-empty, in stored (insertion)
     * order. The returned object is tagged with its service key.
     */
    public static UserData getFirstServiceUserData(Context context) {
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            return null;
        }

        ServiceDataSet serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        if (serviceDataSet.getServiceDataSet() == null) {
            return null;
        }

        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() == null) {
                continue;
            }
            if (serviceData.getUserDataList().isEmpty()) {
                continue;
            }

            UserData userData = serviceData.getUserDataList().get(0);
            userData.setServiceKey(serviceData.getServiceKey());
            return userData;
        }

        return null;
    }

    /**
     * Searches only the entry whose key equals the securities service key. Instead of null, it
     * returns a new UserData with all fields null when there is nothing stored, when the user is
     * not found, or when that entry's list is null.
     */
    public static UserData getServiceUserDataByUserId(Context context, String userId) {
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            return new UserData();
        }

        ServiceDataSet serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        if (serviceDataSet.getServiceDataSet() == null) {
            return new UserData();
        }

        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if(serviceData.getServiceKey().equals(ServiceKeyUtil.getSecuritiesServiceKey()) ){
                if (serviceData.getUserDataList() == null) {
                    return new UserData();
                }

                for (UserData userData : serviceData.getUserDataList()) {
                    userData.setServiceKey(ServiceKeyUtil.getSecuritiesServiceKey());
                }

                for (UserData userData : serviceData.getUserDataList()) {
                    if (userData != null && userData.getUserId().equals(userId)) {
                        return userData;
                    }
                }
            }
        }
        return new UserData();
    }

    /**
     * Flattens the users of every service into one array, keeping stored order, and tags each user
     * with its owning service key. It returns an empty array when nothing is stored.
     */
    public static UserData[] getServiceUserDatas(Context context) {
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            return new UserData[0];
        }

        ServiceDataSet serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        if (serviceDataSet.getServiceDataSet() == null) {
            return new UserData[0];
        }

        List<UserData> userDataList = new ArrayList<>();
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() == null) {
                continue;
            }

            for (UserData userData : serviceData.getUserDataList()) {
                userData.setServiceKey(serviceData.getServiceKey());
            }

            userDataList.addAll(serviceData.getUserDataList());
        }

        return userDataList.toArray(new UserData[userDataList.size()]);
    }

    /**
     * Flattens users the same way as getServiceUserDatas, then keeps only non-empty ids. An id
     * stored under two services appears twice.
     */
    public static List<String> getServiceUserIdList(Context context) {
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            return new ArrayList<String>();
        }

        ServiceDataSet serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        if (serviceDataSet.getServiceDataSet() == null) {
            return new ArrayList<String>();
        }

        List<UserData> userDataList = new ArrayList<>();
        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() == null) {
                continue;
            }

            for (UserData userData : serviceData.getUserDataList()) {
                userData.setServiceKey(serviceData.getServiceKey());
            }

            userDataList.addAll(serviceData.getUserDataList());
        }

        List<String> userIds = new ArrayList<>();

        for (UserData userData : userDataList) {
            if (!TextUtils.isEmpty(userData.getUserId()))
                userIds.add(userData.getUserId());
        }

        return userIds;
    }

    /**
     * Reads from the context's default SharedPreferences and returns defaultValue when the key is
     * absent.
     */
    private static String loadString(String key, String defaultValue, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Drops the whole stored set, so later reads find it blank and return their empty results.
     */
    public static void removeAllServiceUserDatas(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PREFERENCE_KEY_SERVICE_DATA_SET);
        editor.apply();
    }

    /**
     * Removes every user with a matching userId across all services, and leaves service entries in
     * place even when they become empty. The set is saved back even if nothing matched.
     */
    public static void removeServiceUserData(String userId, Context context) {
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            return;
        }

        ServiceDataSet serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        if (serviceDataSet.getServiceDataSet() == null) {
            return;
        }

        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getUserDataList() == null) {
                continue;
            }

            // The loop walks a copy, because removing from the list during a for-each over that
            // same list would throw ConcurrentModificationException. remove then finds each entry
            // by the same reference held in the copy.
            List<UserData> tempList = new ArrayList<>();
            tempList.addAll(serviceData.getUserDataList());

            for (UserData userData : tempList) {
                if (userData.getUserId().equals(userId)) {
                    serviceData.getUserDataList().remove(userData);
                }
            }
        }

        saveString(PREFERENCE_KEY_SERVICE_DATA_SET, JsonUtil.convertFromObject(serviceDataSet), context);
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously.
     */
    private static void saveString(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);

        editor.apply();
    }

    /**
     * Returns the users of the first entry whose key equals serviceKey, each tagged with that key.
     * It returns an empty array when no entry matches or that entry's list is null.
     */
    public static UserData[] getServiceUserDatas(String serviceKey, Context context) {
        String serviceDataSetJson = loadString(PREFERENCE_KEY_SERVICE_DATA_SET, null, context);
        if (CommonUtil.isBlank(serviceDataSetJson)) {
            return new UserData[0];
        }

        ServiceDataSet serviceDataSet = JsonUtil.convertToObject(serviceDataSetJson, ServiceDataSet.class);
        if (serviceDataSet.getServiceDataSet() == null) {
            return new UserData[0];
        }

        for (ServiceData serviceData : serviceDataSet.getServiceDataSet()) {
            if (serviceData.getServiceKey().equals(serviceKey)) {
                if (serviceData.getUserDataList() == null) {
                    return new UserData[0];
                }

                for (UserData userData : serviceData.getUserDataList()) {
                    userData.setServiceKey(serviceKey);
                }

                return serviceData.getUserDataList().toArray(new UserData[serviceData.getUserDataList().size()]);
            }
        }

        return new UserData[0];
    }

    /**
     * Root of the stored JSON document. Gson maps each field name to a JSON key, so renaming a
     * field makes previously saved data unreadable.
     */
    private static class ServiceDataSet {
        private List<ServiceData> serviceDataSet;

        public List<ServiceData> getServiceDataSet() {
            return serviceDataSet;
        }

        public void setServiceDataSet(List<ServiceData> serviceDataSet) {
            this.serviceDataSet = serviceDataSet;
        }
    }

    private static class ServiceData {
        private String serviceKey;
        private List<UserData> userDataList;

        public List<UserData> getUserDataList() {

            synchronized (this) {
                return userDataList;
            }

        }

        public String getServiceKey() {
            return serviceKey;
        }

        public void setServiceKey(String serviceKey) {
            this.serviceKey = serviceKey;
        }

        public void setUserDataList(List<UserData> userDataList) {
            this.userDataList = userDataList;
        }
    }

    /**
     * One stored user. serviceKey is also a serialized field, but users are grouped by the
     * ServiceData that holds them.
     */
    public static class UserData {
        private String serviceKey;
        private String userId;
        private String userDisplayName;

        public String getServiceKey() {
            return serviceKey;
        }

        public String getUserDisplayName() {
            return userDisplayName;
        }

        public String getUserId() {
            return userId;
        }

        public void setServiceKey(String serviceKey) {
            this.serviceKey = serviceKey;
        }

        public void setUserDisplayName(String userDisplayName) {
            this.userDisplayName = userDisplayName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "UserData{" +
                    "serviceKey='" + serviceKey + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userDisplayName='" + userDisplayName + '\'' +
                    '}';
        }
    }

    /**
     * Returns "" when no token has been saved.
     */
    public static String loadFcmDeviceToken(Context context) {
        return loadString(PREFERENCE_KEY_FCM_DEVICE_TOKEN, "", context);
    }

    public static void saveFcmDeviceToken(String token, Context context) {
        saveString(PREFERENCE_KEY_FCM_DEVICE_TOKEN, token, context);
    }
}
