/*
 * Asks for external storage permission at runtime and checks the store listing for a newer app
 * version. Subclasses implement Submit_Storage and Cancel_Storage, which run once the permission
 * outcome is known, plus the yes/no callbacks of the update dialog. AuthorityUpdateAsy scrapes the
 * listing off the main thread. Its onPostExecute, on the main thread, compares the scraped text
 * with the build's version name through compareVersion and opens Update_Software_Dialog when the
 * store is ahead. Subclasses share the update_software_dialog field and clear it from the dialog
 * callbacks, so a later check can show the dialog again.
 */
package com.fennonex.mytruckregister.actvity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fennonex.mytruckregister.BuildConfig;
import com.fennonex.mytruckregister.R;
import com.fennonex.mytruckregister.view.AlertDialog;
import com.fennonex.mytruckregister.view.Update_Software_Dialog;

import io.github.mitalor.qrcodelib.BaseActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.math.BigInteger;

public abstract class Authority_Base_Activity extends BaseActivity implements Update_Software_Dialog.Update_Vehicle_Warm_Dialog_Interface {


    //运行时请求权限
    private static final int REQUEST_PERMISSION_CODE = 2;
    /**
     * Read and write are requested together with code 2, but the result handler re-checks only the
     * write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",//文件读取权
            "android.permission.WRITE_EXTERNAL_STORAGE"};//文件写入权

    /**
     * Non-null while an update dialog is open; onPostExecute creates no second dialog until a
     * subclass resets this to null.
     */
    public Update_Software_Dialog update_software_dialog;



    /**
     * Media 存储权限启用
     */
    public void enableMyStore() {
        // Below API 23 permissions are granted at install time, so Submit_Storage runs at once.
        // From 23 on, an explanatory dialog comes first, and only its yes button starts the system
        // request, answered in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog(this).builder().setTitle(getResources().getString(R.string.txt_Warning))
                        .setMsg(getResources().getString(R.string.ocrtool_need_store_txt))
                        .setPositiveButton(getResources().getString(R.string.text_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Authority_Base_Activity.this.requestPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.text_no), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Cancel_Storage();
                            }
                        })
                        .show();
            } else {
                Submit_Storage();
            }
        } else {
            Submit_Storage();
        }
    }


    /**
     * 点击了确定
     */
    public abstract void Submit_Storage();

    /**
     * 点击了取消
     */
    public abstract void Cancel_Storage();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes get only the super call, so a subclass using its own code handles
        // its result itself.
        if (requestCode == REQUEST_PERMISSION_CODE) { //存储权限
            // Reads the current permission state rather than grantResults. A refusal here toasts
            // and finishes the activity, so Cancel_Storage is reached only from the dialog's no
            // button.
            if (ContextCompat.checkSelfPermission(Authority_Base_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { //回调
                Toast.makeText(Authority_Base_Activity.this, getResources().getString(R.string.permission_success), Toast.LENGTH_SHORT).show();
                Submit_Storage();
            } else {
                Toast.makeText(Authority_Base_Activity.this, getResources().getString(R.string.permission_failure), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    /**
     * Authority Update Software asy
     */
    class AuthorityUpdateAsy extends AsyncTask {
        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground has returned.
         */
        private String newVersion;

        @Override
        protected Object doInBackground(Object[] objects) {
            // When the scan_update_software flag in the mytruckregister preferences is true, the
            // scrape is skipped, newVersion stays null and onPostExecute does nothing.
            boolean isEU = getSharedPreferences("mytruckregister", Context.MODE_PRIVATE).getBoolean("scan_update_software", false);
            if (!isEU) {
                try {

                    // Fetches the English listing page with a 30 s timeout; any network or parse
                    // exception is printed and swallowed, leaving newVersion null.
                    Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get();
                    if (doc != null) {
                        Elements versionElements = doc.getElementsContainingOwnText("Current Version");
                        // Every element whose own text contains "Current Version" is visited, so
                        // when several match, the value from the last one wins.
                        for (Element versionElement : versionElements) {
                            if (versionElement.siblingElements() != null) {
                                Elements sibElemets = versionElement.siblingElements();
                                // only the first sibling of each match is taken
                                for (Element sibElemet : sibElemets) {
                                    newVersion = sibElemet.text();
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The update_software flag is committed synchronously whenever any version text was
            // found, even when that version is not newer than the installed one.
            if (!TextUtils.isEmpty(newVersion)) {
                SharedPreferences preferences_update_software = getSharedPreferences("fleetmanagamen", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_version = preferences_update_software.edit();
                editor_version.putBoolean("update_software", true);
                editor_version.commit();

                String Local_Version = BuildConfig.VERSION_NAME;
                if (compareVersion(Local_Version, newVersion) < 0) {
                    //更新
                    if (update_software_dialog == null) {
                        update_software_dialog = new Update_Software_Dialog.Builder(Authority_Base_Activity.this, Authority_Base_Activity.this).show();
                    }
                }
            }
        }
    }

    /**
     * Compares dotted versions part by part, numeric parts as numbers, so 1.4.5.10 is newer than
     * 1.4.5.2. Other parts compare as text; with equal leading parts the longer version is newer.
     */
    private static int compareVersion(String local, String store) {
        // split drops trailing empty strings, so "1.4." yields two parts; an empty middle part, as
        // in "1..4", is not numeric and compares as text.
        String[] localParts = local.split("\\."), storeParts = store.split("\\.");
        for (int i = 0; i < Math.min(localParts.length, storeParts.length); i++) {
            String localPart = localParts[i], storePart = storeParts[i];
            // BigInteger keeps long numeric parts from overflowing. A part like "5b" against "5"
            // is compared as text, so "5b" counts as newer.
            int diff = localPart.matches("\\d+") && storePart.matches("\\d+")
                    ? new BigInteger(localPart).compareTo(new BigInteger(storePart)) : localPart.compareTo(storePart);
            if (diff != 0) {
                return diff;
            }
        }
        return localParts.length - storeParts.length;
    }
}
