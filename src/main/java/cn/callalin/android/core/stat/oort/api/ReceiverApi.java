/*
 * HTTP client that posts raw log bytes to a receiver host chosen by profile name and reduces the
 * outcome to a boolean. Failures are logged and never thrown to the caller.
 */
package cn.callalin.android.core.stat.oort.api;

import android.text.TextUtils;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApi;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSONException;

public class ReceiverApi extends BaseApi {

    private String profileName;

    /**
     * A null or empty name throws, because the name forms part of the host.
     */
    public ReceiverApi(String profileName) {
        if (TextUtils.isEmpty(profileName)) {
            throw new IllegalArgumentException("must set profile name");
        }
        this.profileName = profileName;
    }

    @Override
    protected String getApiHost() {
        // The profile name becomes the leading subdomain of the host.
        return String.format("http://%1$s.log-receiver.example", profileName);
    }

    @Override
    protected String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    /**
     * Returns true only when a response came back and reports success. Any exception, including
     * JSON parsing errors, is logged and yields false.
     */
    public boolean send(byte[] bytes) {
        ApiResponse response = null;
        try {
            response = httpPost("/api/open/receiver/send.htm", bytes, true);
        } catch (ApiException e) {
            LogUtils.logException("默认替换", e);
        } catch (HttpException e) {
            LogUtils.logException("默认替换", e);
        } catch (InternalException e) {
            LogUtils.logException("默认替换", e);
        } catch (JSONException e) {
            LogUtils.logException("默认替换", e);
        } catch (Exception e) {
            LogUtils.logException("默认替换", e);
        }
        // response stays null whenever the post threw, so this check also covers every caught
        // case.
        return response != null && response.isSuccess();
    }

}
