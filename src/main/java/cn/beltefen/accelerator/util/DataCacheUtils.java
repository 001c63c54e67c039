package cn.beltefen.accelerator.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataCacheUtils {

    public static void saveListCache(Context context, List<?> list, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(new ArrayList<Object>(list));
        } catch (Exception e) {
            ToastUtil.e("DataCacheUtils", "saveListCache: " + e);
        }
    }

    public static ArrayList<Object> loadListCache(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (ArrayList<Object>) in.readObject();
            } catch (Exception e) {
                ToastUtil.e("DataCacheUtils", "loadListCache: " + e);
            }
        }
        return new ArrayList<>();
    }
}
