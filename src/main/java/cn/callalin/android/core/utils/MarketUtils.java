package cn.callalin.android.core.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import cn.callalin.android.core.config.AppConfig;

public class MarketUtils {

    public static boolean isIntentResolvable(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities with the default category, which is what
        // startActivity needs for an implicit intent.
        List<ResolveInfo> list = AppConfig.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return CollectionUtils.isNotEmpty(list);
    }

    public static boolean isMarketAvailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + AppConfig.getContext().getPackageName()));
        return isIntentResolvable(intent);
    }

    public static void openAppMarket() {
        // If no market app is installed, startActivity throws and a toast is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + AppConfig.getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            ToastUtils.showToast("当前手机不支持应用市场！");
        }
    }

}
