/*
 * A preference entry that, when clicked, exports the installed non-system apps to a CSV file on
 * external storage. onClick collects each package's label, package name, APK size and storage flag
 * into AppInfo objects and sorts them by label, ignoring case. It then writes them to a file named
 * after today's date under an Apps2SD folder. A toast reports the saved path, or the IOException
 * message on failure.
 */
package us.lanlelin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.model.AppInfo;

public class MyPreference extends Preference {

    /**
     * Holds the sorted list from the latest export and is replaced on every click.
     */
    private List<AppInfo> appList;
    Context context;
    Comparator<AppInfo> comparator;

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        packageManager = context.getPackageManager();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    PackageManager packageManager;

    /**
     * Orders AppInfo entries by label using compareToIgnoreCase, so "apple" sorts before "Banana".
     * It is raw-typed and casts both arguments, so the list must hold only AppInfo objects.
     */
    private final class AppNameComparator implements Comparator {

        @Override
        public final int compare(Object a, Object b) {

            String s1 = ((AppInfo) a).getLabel().toString();
            String s2 = ((AppInfo) b).getLabel().toString();
            return s1.compareToIgnoreCase(s2);
        }

    }

    @Override
    protected void onClick() {
        comparator = new AppNameComparator();
        List<AppInfo> appInfo = new ArrayList<AppInfo>();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo p = packageInfos.get(i);
            // Exclude system apps
            if (!((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)) {
                AppInfo newInfo = new AppInfo();
                newInfo.setLabel(p.applicationInfo.loadLabel(packageManager)
                        .toString());
                newInfo.setPackageName(p.packageName);
                newInfo.setVersionName(p.versionName);
                newInfo.setVersionCode(p.versionCode);
                newInfo.setSourceDir(p.applicationInfo.publicSourceDir);
                File apk = new File(newInfo.getSourceDir());
                double size = 0;
                String appendix = "Bytes";
                // The size uses the largest unit the byte count strictly exceeds. For example,
                // 5,000,000 bytes is over 1,048,576, giving 4.768… MB, which "###.##" prints as
                // "4.77 MB". Exactly 1024 bytes stays "1024 Bytes", and a missing APK file gives
                // "0 Bytes".
                if (apk.exists()) {
                    size = apk.length();
                    if (size > 1024 * 1024 * 1024) {
                        size = size / (1024 * 1024 * 1024);
                        appendix = "GB";
                    } else if (size > 1024 * 1024) {
                        size = size / (1024 * 1024);
                        appendix = "MB";
                    } else if (size > 1024) {
                        size = size / 1024;
                        appendix = "KB";
                    }
                }
                newInfo.setApkSize(new DecimalFormat("###.##").format(size) + " "
                        + appendix);
                CharSequence description = p.applicationInfo.loadDescription(packageManager);

                // Records whether the FLAG_EXTERNAL_STORAGE bit is set; this later becomes the Y
                // or N in the on_ext column.
                final boolean onExternalStorage = (p.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                if (onExternalStorage) {
                    newInfo.setExternalStorage(true);
                } else {
                    newInfo.setExternalStorage(false);
                }
                // A package with no description gets an empty string, so later reads need no null
                // check.
                newInfo.setDescription(description != null ? description.toString() : "");

                appInfo.add(newInfo);
            }
        }

        appList = appInfo;

        Collections.sort(appList, comparator);

        try {

            File root = new File(Environment.getExternalStorageDirectory(),
                    "Apps2SD");
            // Creates Apps2SD and any missing parent folders on the first export. If the folder
            // cannot be made, creating the FileWriter throws and the catch below shows the failure
            // toast.
            if (!root.exists()) {
                root.mkdirs();
            }

            // time
            Calendar c = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String formattedTime = timeFormat.format(c.getTime());
            String formattedDate = dateFormat.format(c.getTime());
            String headTxt = "Created by Apps2SD on ";
            headTxt = headTxt + formattedTime + " " + formattedDate + "\n";
            // The name is only the date in dd-MM-yyyy form plus .csv, so a second export on the
            // same day truncates and rewrites the same file.
            String csvFileName = "" + formattedDate + ".csv";

            File f = new File(root, csvFileName);
            FileWriter fileWriter = new FileWriter(f);

            // Rows are joined with commas; a label or size holding a comma, quote or line break
            // is quoted, so it stays one column.
            String columnTxt = "App_name,pkg_name,apk_size,on_ext\n";
            // The text starts with a "Created by Apps2SD on" line holding the time and date. The
            // column names follow, then one row per app in sorted order.
            StringBuilder csv = new StringBuilder(headTxt);
            csv.append(columnTxt);
            int apps = appList.size();
            for (int n = 0; n < apps; n++) {
                String label = csvField(String
                        .format("%s", appList.get(n).getLabel()));
                String packageName = String
                        .format("%s", appList.get(n).getPackageName());
                String apkSize = csvField(appList.get(n).getApkSize());

                String ext = appList.get(n).isExternalStorage() ? "Y" : "N";

                String link = "market://details?id=";
                link = link + String.format("%s", appList.get(n).getPackageName());
                csv.append(label + "," + packageName + "," + apkSize + "," + ext + "\n");
            }
            // The finally block closes the writer even when append or flush throws, and the
            // exception still reaches the outer catch for the failure toast.
            try {
                fileWriter.append(csv.toString());
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }

            // SD Card message
            String bestLocation = Environment.getExternalStorageDirectory()
                    + "/Apps2SD";
            String name = String.format("%s", csvFileName);
            String contentMsg = String.format("File Successfully exported to %s", bestLocation + "/"
                    + name);
            Toast.makeText(context, contentMsg, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Export failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Asks the preference framework to refresh this entry after the export attempt, whether or
        // not it succeeded.
        notifyChanged();
    }

    /**
     * Quotes a field that holds a comma, quote or line break, doubling its quotes.
     */
    private static String csvField(String field) {
        // For example, a,"b" contains a comma, so it becomes "a,""b""": inner quotes are doubled
        // and the whole field is wrapped. A plain label such as Maps is returned unchanged.
        if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }
}
