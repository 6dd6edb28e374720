/*
 * Dismisses the popup and starts a new thread that deletes the cache directory and every .jpg file
 * at the top level of the files directory. When the visited box is ticked, it also wipes the
 * "VisitedPage" preferences and the VisitedPath folder. Each deletion is wrapped in its own try,
 * so a failure in one part does not stop the later ones. When the thread finishes, it posts back
 * to the main looper to show a message and, if the box is ticked, calls onVisitedCleared.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.multitasking.ifbrowser.MainActivity;

import java.io.File;
import java.util.Objects;

public class ClearDataClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow popup;
    public final CheckBox clearVisitedBox;
    
    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    @Override
    public void onClick(View v) {
        popup.dismiss();
        // The handler is bound to the main looper, so the final callback runs on the UI thread
        // even though the work runs on the new thread.
        final Handler mHandler = new Handler(activity.getMainLooper());
        final Runnable mRunnable = new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                
                try {
                    Objects.requireNonNull(activity).deleteRecursive(activity.getCacheDir(), true);
                } catch (Exception ignored) {}
                
                try {
                    if (clearVisitedBox.isChecked()) {
                        try {
                            final SharedPreferences delFile = activity.getSharedPreferences("VisitedPage", Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = delFile.edit();
                            editor.clear();
                            // commit() writes at once on this thread, so the preferences are empty
                            // before the message is posted.
                            editor.commit();
                            final String path = activity.getFilesDir() + "/VisitedPath/";
                            final File dir = new File(path);
                            if (dir.exists()) {
                                activity.deleteRecursive(dir, false);
                            }
                        } catch (Exception ignored) {}
                    }
                    
                    // The saved image name is reset whether or not any .jpg file is actually
                    // deleted below.
                    activity.savedImageName = "";
                    final String path = activity.getFilesDir() + "/";
                    final File dir = new File(path);
                    // list() returns null when the path cannot be listed, and then no files are
                    // deleted.
                    final String[] files = dir.list();
                    if (files != null) {
                        for (final String fileName : files) {
                            if (fileName != null) {
                                try {
                                    // The match ignores case, so "Photo.JPG" is deleted, but
                                    // ".jpeg" files and anything in subfolders are kept, because
                                    // list() gives only top-level names.
                                    if (fileName.toLowerCase().endsWith(".jpg")) {
                                        final String pathh = path + fileName; 
                                        final File fdelete = new File(pathh);
                                        // The boolean result of delete() is ignored, so a file
                                        // that cannot be deleted is skipped without notice.
                                        fdelete.delete();
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                } catch (Exception ignored) {}
                
                mHandler.post(new Runnable() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        
                        MainActivity.showMessage(activity, "");
                        
                        // The box is read again when the callback runs on the UI thread.
                        if (clearVisitedBox.isChecked()) {
                            activity.onVisitedCleared();
                        }
                    }
                });
            }
        };
        
        final Thread myThread = new Thread(mRunnable);
        myThread.start();
    }
    
    public ClearDataClickListener(MainActivity activity, PopupWindow popup, CheckBox clearVisitedBox) {
        this.activity = activity;
        this.popup = popup;
        this.clearVisitedBox = clearVisitedBox;
    }
}
