package cn.callalin.android.core.callphone;

import cn.callalin.android.core.utils.CallLogUtils;

/**
 * 拨打电话
 */
public class CallPhoneManager {

    private static final CallPhoneManager instance = new CallPhoneManager();

    public static CallPhoneManager getInstance() {
        return instance;
    }

    public void callPhone(PhoneCallRequest request) {
        CallLogUtils.dialPhone(request.phone);
    }
}
