/*
 * Models the home screen response: shop info, order counts per day, week and month, banners,
 * notices and function entries. HomeDataBean caches itself as JSON in a file named after the
 * current account's ucid from AccountUtils, so each account reads and deletes only its own cache.
 * saveToFile, readFromFile and deletFile all resolve that same path at call time. Errors while
 * saving or reading are printed and swallowed.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.baidu.bshop.BshopApplication;
import com.baidu.bshop.utils.AccountUtils;
import com.baidu.bshop.utils.FileUtils;

import java.io.Serializable;
import java.util.List;

@Keep
public class HomeBean extends BaseNetBean {

    @Keep
    public static class HomeDataBean implements Serializable {

        private final static String TAG = HomeBean.class.getSimpleName() + "$" + HomeDataBean.class.getSimpleName();

        public HomeShopBean shopInfo;
        public HomeOrderSummaryBean orderSummary;
        public List<HomeBannerBean> banner;
        public List<HomeNoticeBean> notice;
        public List<HomefunctionBean> function;

        /**
         * The path depends on the ucid at call time, so saving after an account switch writes
         * under the new account's file.
         */
        public void saveToFile() {
            try {
                final String data = BshopApplication.getInstance().getJsonParser().toJson(this);
                // An empty serialization writes nothing and keeps any previous file.
                if (!TextUtils.isEmpty(data)) {
                    FileUtils.writeFile(FileUtils.getFile(FileUtils.CACHE_DIR, AccountUtils.getUcid(BshopApplication.getInstance())), data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns null when the file is missing or unreadable or parsing throws; unlike the config
         * bean there is no bundled fallback.
         */
        public static HomeDataBean readFromFile() {
            try {
                final String data = FileUtils.readFile(FileUtils.getFile(FileUtils.CACHE_DIR, AccountUtils.getUcid(BshopApplication.getInstance())));
                return BshopApplication.getInstance().getJsonParser().fromJson(data, HomeDataBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Resolves the same ucid-based path as save and read, so it removes only the current
         * account's cache.
         */
        public static void deletFile() {
            FileUtils.deleteFile(FileUtils.getFile(FileUtils.CACHE_DIR, AccountUtils.getUcid(BshopApplication.getInstance())));
        }
    }

    @Keep
    public class HomeShopBean implements Serializable {
        public String shopName;
        public String shopCode;
        public int totalCount;
    }

    @Keep
    public class HomeOrderSummaryBean implements Serializable {
        /**
         * Three periods, each split into applying, loanSucc and refuse counts with their own link.
         */
        public HomeOrderSummaryData day;
        public HomeOrderSummaryData week;
        public HomeOrderSummaryData month;
    }

    @Keep
    public class HomeOrderSummaryData implements Serializable {
        public HomeOrderSummary applying;
        public HomeOrderSummary loanSucc;
        public HomeOrderSummary refuse;
    }

    @Keep
    public class HomeOrderSummary implements Serializable {
        public int count;
        public int linkType;
        public String linkUrl;
    }

    @Keep
    public class HomeBannerBean implements Serializable {
        public int linkType;
        public String linkUrl;
        public String imgUrl;
    }

    @Keep
    public class HomeNoticeBean implements Serializable {
        public String tag;
        public String content;
        public int time;
        public int linkType;
        public String linkUrl;
    }

    @Keep
    public class HomefunctionBean implements Serializable {
        public int linkType;
        public String name;
        public String imgUrl;
        public String linkUrl;
    }

    public HomeDataBean data;

}
