// Stand-in for the Matisse photo picker: hands the pick to ACTION_GET_CONTENT and returns the chosen files.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Matisse {
    private static Context appContext;
    private static final List<Filter> filters = new ArrayList<Filter>();

    private final Activity activity;
    /**
     * Unlike Matisse, which starts its own picker activity, this stub sends ACTION_GET_CONTENT to
     * whatever system picker handles it.
     */
    private final Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");

    private Matisse(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        filters.clear();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public Matisse choose(Set<MimeType> types) {
        String[] mimes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimes[i++] = type.mime;
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        return this;
    }

    public Matisse maxSelectable(int max) {
        // Only switches multiple selection on for values above 1, so no upper limit on the count
        // is enforced, unlike Matisse.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        return this;
    }

    /**
     * Ignores its argument, as do the setters below through imageEngine; in Matisse these shape
     * its own picker screen.
     */
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse capture(boolean capture) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public Matisse addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(GlideEngine engine) {
        return this;
    }

    /** Without a picker on the device nothing opens. */
    public void forResult(int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no activity handles ACTION_GET_CONTENT
        }
    }

    /**
     * File paths of the chosen images: file: URIs as they are, other URIs copied into the cache
     * folder. An image that cannot be read, or that a filter refuses, is left out.
     */
    public static List<String> obtainPathResult(Intent data) {
        // Matisse reads the selected paths from an extra of the result; this stub rebuilds them
        // from the returned URIs instead.
        List<Uri> uris = new ArrayList<Uri>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<String> paths = new ArrayList<String>();
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            try {
                InputStream in = appContext.getContentResolver().openInputStream(uri);
                File file = File.createTempFile("matisse", ".jpg", appContext.getCacheDir());
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                paths.add(file.getPath());
            } catch (Exception e) {
                // unreadable image
            }
        }
        for (Filter filter : filters) {
            for (int i = paths.size() - 1; i >= 0; i--) {
                if (filter.refuses(paths.get(i))) {
                    paths.remove(i);
                }
            }
        }
        return paths;
    }
}
