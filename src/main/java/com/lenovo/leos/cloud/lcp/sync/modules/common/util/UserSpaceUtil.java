/*
 * Reports the user's cloud storage usage. doQueryCloudUserSpace reads the server's JSON "max" and
 * "used" values and turns them into a "used##max" string. queryCloudUserSpace caches that string
 * in settings under "user_space", and queryCloudUserSpaceAndRemain parses the cache into total and
 * remaining sizes. getCloudSize skips the cache entirely. refreshUserSpace clears the cache and
 * refills it on a background thread.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSpaceUtil {
    public static final String TAG = "UserSpaceUtil";
    /**
     * Joins the used and total sizes in the cached string: 512 used of 1024 is stored as
     * "512##1024".
     */
    public static final String SEPARATOR_SPACE = "##";
    /**
     * Stored when the server query throws, so the next queryCloudUserSpace call treats it like an
     * empty cache and asks the server again.
     */
    public static final String CLOUD_SPACE_NOT_AVAILABLE = "not_found";

    /**
     * Returns {total, remaining}, with both left at 0 when the cached value has no separator after
     * its first character (null, empty or not_found) or fails to parse.
     */
    public static long[] queryCloudUserSpaceAndRemain(){
        long[] sizes = new long[2];
        try {
            String plainSize = UserSpaceUtil.queryCloudUserSpace();
            if (!TextUtils.isEmpty(plainSize) && plainSize.indexOf(SEPARATOR_SPACE) > 0) {
                String[] plainSizeArray = plainSize.split(SEPARATOR_SPACE);
                sizes[0] = Long.parseLong(plainSizeArray[1]);
                // For "512##1024", index 1 gives the total 1024, and the remaining size is 1024 -
                // 512 = 512.
                sizes[1] = sizes[0] - Long.parseLong(plainSizeArray[0]);
            }
        }catch(Exception e){
            LogUtil.e(e);
        }
        return sizes;
    }


    public static String queryCloudUserSpace() {
        String cloudSpace = null;

        try {
            cloudSpace = SettingTools.readString("user_space", null);

            // 如果用户空间信息为空或者未找到，重新查询用户空间
            if (TextUtils.isEmpty(cloudSpace) || CLOUD_SPACE_NOT_AVAILABLE.equals(cloudSpace)) {
                // Only an empty or not_found value reaches the network; any other cached value is
                // returned unchanged until refreshUserSpace empties it.
                cloudSpace = doQueryCloudUserSpace();

                if (!TextUtils.isEmpty(cloudSpace)) {
                    // An empty result, from a null body, is not saved, but not_found is, and that
                    // keeps the retry path above open.
                    SettingTools.saveString("user_space", cloudSpace);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return cloudSpace;
    }

    private static String doQueryCloudUserSpace() {
        String cloudUserSpace = "";

        long start = System.currentTimeMillis();
        try {
            // A null body leaves the result empty, while any network, authentication or JSON
            // failure turns it into not_found.
            String cloudSpace = httpQueryUserSpace(); // max":"1024","used":"512

            if (cloudSpace != null) {
                JSONObject jo = new JSONObject(cloudSpace);

                long totalspace = jo.getLong("max");
                long usedspace = jo.getLong("used");
                cloudUserSpace = new StringBuilder().append(usedspace).append(SEPARATOR_SPACE).append(totalspace).toString();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            cloudUserSpace = CLOUD_SPACE_NOT_AVAILABLE;
        }

        long end = System.currentTimeMillis();
        LogUtil.i(TAG, "query server for user space cost:" + (end - start) + " result:" + cloudUserSpace);

        return cloudUserSpace;
    }

    /**
     * 返回用户空间大小：0:总空间; 1:剩余空间
     *
     * @return 大小为2的long数组
     * @throws IOException
     * @throws AuthenticationException
     */
    public static long[] getCloudSize() throws IOException, AuthenticationException {
        // Unlike queryCloudUserSpace, this goes to the server on every call and lets network and
        // authentication failures reach the caller; a null body yields {0, 0}.
        long[] sizes = new long[2];

        String cloudSpace = httpQueryUserSpace(); // max":"1024","used":"512

        if (cloudSpace != null) {
            try {
                JSONObject jo = new JSONObject(cloudSpace);

                long totalspace = jo.getLong("max");
                long usedspace = jo.getLong("used");

                sizes[0] = totalspace;
                sizes[1] = totalspace - usedspace;
            } catch (JSONException e) {
                // Wraps bad JSON as an IOException, so the method only declares IOException and
                // AuthenticationException.
                throw new IOException(e.getMessage());
            }
        }

        return sizes;
    }

    private static String httpQueryUserSpace() throws IOException, AuthenticationException {
        HttpRequestMachine hrm = new HttpRequestMachine();
        // Queries the net-disk server's v2/queryspace path for the current account id.
        return hrm.getForText(new BizURIRoller(LDSUtil.getNetDiskServer(), "v2/queryspace",
                LcpConfigHub.init().getLenovoId(), "sync.service.example"));
    }

    /**
     * refresh user space
     */
    public static void refreshUserSpace(){
        // Emptying the cache first forces the background queryCloudUserSpace to go to the server;
        // until that thread finishes, readers see an empty value.
        SettingTools.saveString("user_space", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                UserSpaceUtil.queryCloudUserSpace();
            }
        }).start();
    }
}
