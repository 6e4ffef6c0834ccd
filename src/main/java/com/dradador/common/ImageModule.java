/*
 * Wraps the single Universal Image Loader instance for showing and fetching images, with a disc
 * cache in a "bitmap" directory resolved by FileModule. The constructor picks up FileModule and
 * the loader singleton. init then builds the cache, a shared DisplayImageOptions.Builder and the
 * loader configuration, and must run before any display, load or cache lookup. Display calls pass
 * through one private displayImage overload and loads through one private loadImage overload.
 * getBitmap reads cached files directly, and the two encode methods prepare URL strings.
 */
package com.dradador.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dradador.R;
import com.dradador.common.util.StringUtils;
import com.dradador.module.ContextModule;
import com.dradador.module.Framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片加载模块
 */
public class ImageModule implements com.dradador.module.Module {

    private DiscCacheAware discCache;
    private ImageLoader imageLoader;
    /**
     * Shared by the disc cache configuration and getBitmap, so both map a URL to the same file
     * name.
     */
    private FileNameGenerator fileNameGenerator;
    /**
     * One builder serves both the default options and every displayImageWithDefault call; each
     * setter call changes its state for all later builds.
     */
    private DisplayImageOptions.Builder builder;
    private File imageCacheDir;
    protected String imageCacheDirName = "bitmap";

    private FileModule fileModule;
    /**
     * Built options keyed by default drawable id, so each id's options are built only once.
     */
    private SparseArray<DisplayImageOptions> optionsMap;
    private String zhPattern = "[\\u4e00-\\u9fa5]+";

    public ImageModule() {
        fileModule = Framework.getModule(FileModule.class);
        imageLoader = ImageLoader.getInstance();
    }

    public String getName() {
        return ImageModule.class.getSimpleName();
    }

    @Override
    public void init() {
        // Relies on FileModule.init having run, since getExternalDir uses its context; falls back
        // to the internal files directory when external storage is unavailable.
        imageCacheDir = fileModule.getExternalDir(imageCacheDirName);

        fileNameGenerator = new HashCodeFileNameGenerator();

        discCache = new UnlimitedDiscCache(imageCacheDir);

        builder = new DisplayImageOptions.Builder();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ContextModule
                .getContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(builder.cacheOnDisc(true).showImageForEmptyUri(R.drawable.image_theme_default)
                        .showImageOnFail(R.drawable.image_theme_default).build())
                        .discCacheFileNameGenerator(fileNameGenerator)
                        .discCache(discCache)
                        .imageDownloader(new BaseImageDownloader(ContextModule.getContext(), 5 * 1000, 20 * 1000)).writeDebugLogs()
                        .build();

        imageLoader.init(config);

        optionsMap = new SparseArray<DisplayImageOptions>();
    }

    @Override
    public void destroy() {

    }

    /**
     * Empties both the memory and disc caches, so getBitmap returns null for every URL until
     * images are fetched again.
     */
    public void clear() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }

    public DisplayImageOptions.Builder getBuilder(){
        return builder;
    }

    /**
     * The first call for a given defaultRes builds options from the shared builder, which then
     * keeps that id as its empty and failure image.
     */
    public void displayImageWithDefault(String uri, ImageView imageView, int defaultRes) {
        DisplayImageOptions options = optionsMap.get(defaultRes);
        if (options == null) {
            options = builder.cacheOnDisc(true).showImageForEmptyUri(defaultRes)
                    .showImageOnFail(defaultRes)
                    .build();
            optionsMap.put(defaultRes, options);
        }

        displayImage(uri, imageView, options, null);
    }

    public void displayImage(final String uri, final ImageView imageView) {
        displayImage(uri, imageView, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null);
    }

    private void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, options, listener);
    }

    public void loadImage(String uri, ImageLoadingListener listener){
        loadImage(uri,null,null,listener);
    }

    public void loadImage(String uri, ImageSize minImageSize, ImageLoadingListener listener){
        loadImage(uri, minImageSize, null,listener);
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener){
        loadImage(uri, null, options,listener);
    }

    /**
     * A uri that StringUtils.isNotEmpty rejects is dropped here without calling the listener,
     * whereas displayImage hands every uri to the loader.
     */
    private void loadImage(String uri,ImageSize minImageSize, DisplayImageOptions options, ImageLoadingListener listener){
        if (StringUtils.isNotEmpty(uri)) {
            imageLoader.loadImage(uri,minImageSize,options,listener);
        }
    }

    /**
     * Reads straight from the disc cache file; returns null if the image has not been cached yet.
     * The stream is closed once decoded.
     */
    public Bitmap getBitmap(String url){
        Bitmap bm = null;
        try {
            InputStream is = new FileInputStream(new File(imageCacheDir, fileNameGenerator.generate(url)));
            if (is != null) {
                bm = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (IOException e) {}
        return bm;
    }

    public String getImageCacheDirPath() {
        return imageCacheDir.getAbsolutePath();
    }

    /**
     * Replaces spaces with "+" and the full-width colon with "%3A", then URL-encodes, in charset,
     * only the runs matched by zhPattern; every other character passes unchanged. For example, "a
     * b" becomes "a+b".
     */
    public String encode(String str, String charset) throws UnsupportedEncodingException {
        String s = str.replaceAll(" ", "+");
        s = s.replaceAll("：", "%3A");
        Pattern p = Pattern.compile(zhPattern);
        Matcher m = p.matcher(s);
        StringBuffer b = new StringBuffer();
        while(m.find())
            m.appendReplacement(b,
                    URLEncoder.encode(m.group(0),charset));

        m.appendTail(b);
        return b.toString();
    }

    /**
     * 对转换破坏的分隔符还原
     */
    public String encode(String str) throws UnsupportedEncodingException {
        // Example with "a b/c": URLEncoder gives "a+b%2Fc", the slash is restored and "+" becomes
        // "%20", giving "a%20b/c". A literal "+" in the input is encoded as "%2B" first, so the
        // last step only changes encoded spaces. If GBK is unsupported, the catch returns the
        // input unchanged.
        try {
            str = URLEncoder.encode(str, "GBK");
            str = str.replaceAll("%2F", "/");
            str = str.replaceAll("%3A", ":");
            str = str.replaceAll("\\+", "%20");
            System.out.println("-----URL:"+str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;

    }


}
