package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.multitasking.ifbrowser.LinkList;
import com.multitasking.ifbrowser.MainActivity;

public class SaveContentTask implements Runnable {
    public final String content;
    public final Handler handler;
    public final LinkList linkList;

    public SaveContentTask(LinkList linkList, String content, Handler handler) {
        this.linkList = linkList;
        this.content = content;
        this.handler = handler;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    public void run() {
        try {
            // The flag blocks overlapping saves. It is cleared only in the posted callback of the
            // save that set it, after the commit.
            if (!this.linkList.isSaving) {
                this.linkList.isSaving = true;
                SharedPreferences preferences = this.linkList.getSharedPreferences("ifbroswerpad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The key suffix comes from "Size", default 1. For example, Size=3 reads and
                // writes "content3".
                int padIndex = preferences.getInt("Size", 1);
                this.linkList.padContent = preferences.getString("content" + padIndex, "");
                if (this.linkList.padContent != null) {
                    // The limit counts bytes in the default charset, not chars. The added
                    // separators are not counted.
                    int totalBytes = this.content.getBytes().length + this.linkList.padContent.getBytes().length;
                    // Prepend only while the pad stays within 4 MiB
                    if (totalBytes <= 4194304) {
                        this.linkList.padContent = this.content + "\n" + this.linkList.padContent + "\n\n";
                        editor.putString("content" + padIndex, this.linkList.padContent);
                        // This is the char length of the new text, i.e. where it ends at the top
                        // of the pad.
                        editor.putInt("CurrentPosition", this.content.length());
                        // commit() writes synchronously, so the save is finished before the
                        // callback is posted.
                        editor.commit();
                    }
                }
            } else {
                // Another save is still writing: its flag and notice are left to it.
                return;
            }
        } catch (Exception e) {
        }
        // Posted even after an exception, so isSaving is reset and the notice shown for every save
        // that ran.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SaveContentTask.this.linkList.isSaving = false;
                MainActivity.showMessage(SaveContentTask.this.linkList, "");
            }
        });
    }
}
