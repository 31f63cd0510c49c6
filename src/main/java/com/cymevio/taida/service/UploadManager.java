/*
 * Keeps update flags in private SharedPreferences, since mode 0 is Context.MODE_PRIVATE.
 * deletenextupdate removes next_update from the "update" file, while the setter and getter share
 * is_constraint_update in a separate "isconstraintupdate" file.
 */
package com.cymevio.taida.service;

import android.content.Context;
import android.content.SharedPreferences;

public class UploadManager {

    private Context mContext;

    public UploadManager(Context context) {
        mContext = context;
    }

    public void deletenextupdate() {
        SharedPreferences settings = mContext.getSharedPreferences("update", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("next_update");
        editor.apply();
    }

    public void setConstraintUpdate(boolean constraintUpdate) {
        SharedPreferences settings = mContext.getSharedPreferences("isconstraintupdate", 0);
        SharedPreferences.Editor editor = settings.edit();
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later getIsConstraintUpdate sees the new value.
        editor.putBoolean("is_constraint_update", constraintUpdate);
        editor.apply();
    }

    public boolean getIsConstraintUpdate(){
        SharedPreferences settings = mContext.getSharedPreferences("isconstraintupdate", 0);
        // Returns false until setConstraintUpdate has stored a value.
        return  settings.getBoolean("is_constraint_update",false);
    }
}
