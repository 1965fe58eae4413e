// Stand-in for ImagePicker (com.ypx.imagepicker.ImagePicker): the system's picker (ACTION_GET_CONTENT)
// chooses the images; each is copied into the app's cache dir and handed back as an ImageItem.
package com.ypx.imagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImagePicker {
    private static final int REQUEST = 0x7e1;

    public static MultiPickerBuilder withMulti(IPickerPresenter presenter) {
        return new MultiPickerBuilder(presenter);
    }

    public static class MultiPickerBuilder {
        final IPickerPresenter presenter;
        Set<MimeType> mimeTypes = MimeType.ofImage();
        int maxCount = 9, selectMode = 1, cropX, cropY;

        MultiPickerBuilder(IPickerPresenter presenter) {
            this.presenter = presenter;
        }

        public MultiPickerBuilder mimeTypes(Set<MimeType> types) {
            mimeTypes = types;
            return this;
        }

        /** The system picker lays out its own grid. */
        public MultiPickerBuilder setColumnCount(int count) {
            return this;
        }

        /** No camera entry: the camera is a device this stand-in leaves out. */
        public MultiPickerBuilder showCamera(boolean show) {
            return this;
        }

        /** 0 picks one image, any other mode up to setMaxCount images. */
        public MultiPickerBuilder setSelectMode(int mode) {
            selectMode = mode;
            return this;
        }

        public MultiPickerBuilder setMaxCount(int count) {
            maxCount = count;
            return this;
        }

        public MultiPickerBuilder setCropRatio(int x, int y) {
            cropX = x;
            cropY = y;
            return this;
        }

        public void pick(Activity activity, OnImagePickCompleteListener listener) {
            start(activity, listener, false);
        }

        /** Picks one image; its centre cut to the crop ratio comes back as cropUrl. */
        public void crop(Activity activity, OnImagePickCompleteListener listener) {
            selectMode = 0;
            start(activity, listener, true);
        }

        @SuppressWarnings("deprecation")
        private void start(Activity activity, OnImagePickCompleteListener listener, boolean crop) {
            PickFragment f = new PickFragment();
            f.builder = this;
            f.listener = listener;
            f.crop = crop;
            activity.getFragmentManager().beginTransaction().add(f, "ImagePicker").commitNowAllowingStateLoss();
        }
    }

    /** Headless fragment that asks the system picker and receives its answer. */
    @SuppressWarnings("deprecation")
    public static class PickFragment extends Fragment {
        MultiPickerBuilder builder;
        OnImagePickCompleteListener listener;
        boolean crop;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            if (state != null) return;
            List<String> types = new ArrayList<>();
            for (MimeType t : builder.mimeTypes) types.add(t.value);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*").putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
            if (builder.selectMode != 0 && builder.maxCount > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != REQUEST || resultCode != Activity.RESULT_OK || data == null || listener == null) return;
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = builder.selectMode == 0 ? 1 : builder.maxCount;
            // The system picker sets no upper limit, so unlike ImagePicker, whose own grid stops a
            // selection at the maximum, this stub lets the user pick more, then shows the tip and
            // keeps only the first max URIs; with setMaxCount(3) and five images picked, the last
            // two are dropped.
            if (uris.size() > max) {
                builder.presenter.tip(getActivity(), "最多只能选择" + max + "张图片");
                uris = uris.subList(0, max);
            }
            ArrayList<ImageItem> items = new ArrayList<>();
            for (Uri uri : uris) {
                ImageItem item = copy(getActivity(), uri);
                if (item != null && accepts(item.mimeType)) {
                    if (crop) item.cropUrl = cropCentre(item);
                    items.add(item);
                }
            }
            listener.onImagePickComplete(items);
        }

        private boolean accepts(String type) {
            for (MimeType t : builder.mimeTypes) if (t.value.equals(type)) return true;
            return false;
        }

        private static ImageItem copy(Context ctx, Uri uri) {
            File dir = new File(ctx.getCacheDir(), "picker");
            dir.mkdirs();
            String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment();
            File file = new File(dir, System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
            try (InputStream in = ctx.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } catch (IOException | RuntimeException e) {
                return null;
            }
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            item.mimeType = ctx.getContentResolver().getType(uri);
            if (item.mimeType == null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                decode(item.path, o);
                item.mimeType = o.outMimeType != null ? o.outMimeType : URLConnection.guessContentTypeFromName(name);
            }
            return item;
        }

        /** Writes the largest centred cut of the crop ratio beside the picked copy; the copy itself if it can't. */
        private String cropCentre(ImageItem item) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            decode(item.path, o);
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1080) o.inSampleSize *= 2;
            Bitmap src = decode(item.path, o);
            if (src == null || builder.cropX <= 0 || builder.cropY <= 0) return item.path;
            int w = src.getWidth(), h = src.getHeight();
            int cw = Math.max(1, Math.min(w, h * builder.cropX / builder.cropY));
            int ch = Math.max(1, Math.min(h, w * builder.cropY / builder.cropX));
            Bitmap cut = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
            File file = new File(new File(item.path).getParent(), "crop_" + new File(item.path).getName());
            boolean png = "image/png".equals(item.mimeType);
            try (OutputStream out = new FileOutputStream(file)) {
                cut.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return item.path;
            }
            return file.getAbsolutePath();
        }

        /** BitmapFactory.decodeStream over a stream of our own (decodeFile's own close fails under Robolectric on Java 17). */
        private static Bitmap decode(String path, BitmapFactory.Options o) {
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, o);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
