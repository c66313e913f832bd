/*
 * Process-wide cache of decoded images keyed by name, shared through getInstance. Each request
 * first checks the map under a brief lock. Only on a miss or a cleared soft reference does it
 * decode the image, from caller-supplied bytes or from a classpath resource. The lock is held
 * during that load, so loads happen one at a time. Names with no classpath resource are remembered
 * with a one-pixel sentinel, so later calls return null without searching again.
 */
package hr.taltalix.common.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class ImageCache
{

    protected static final ImageCache iconManager = new ImageCache();

    /**
     * Sentinel for missing resources. This static field keeps it strongly reachable, so soft
     * references to it are never cleared.
     */
    private static final BufferedImage NO_ICON = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    /**
     * Soft values let the garbage collector drop decoded images under memory pressure, and a
     * cleared entry is decoded again on the next request.
     */
    private final HashMap<String, SoftReference<BufferedImage>> map = new HashMap<>();

    private final ClassLoader loader;

    {
        loader = getClass().getClassLoader();
    }

    public static ImageCache getInstance()
    {
        return iconManager;
    }

    public BufferedImage getImage(String name)
    {
        return getImage(name, (byte[]) null);
    }
    
    /**
     * If the name is already cached, bytes are ignored and the cached image is returned.
     */
    public BufferedImage getImage(String name, byte[] bytes)
    {
        // Fast path with a short locked lookup. A miss or a cleared reference falls through to the
        // locked load below.
        SoftReference<BufferedImage> reference = lookup(name);
        if (reference != null && reference.get() == NO_ICON)
        {
            return null;
        }
        if (reference != null)
        {
            BufferedImage img = reference.get();
            if (img != null)
            {
                return img;
            }
        }

        return getImage(name, loader, bytes);
    }
    
    public ImageIcon getIcon(String name)
    {
        return getImageIcon(name);
    }

    public ImageIcon getImageIcon(String name)
    {
        BufferedImage img = getImage(name);
        return img == null ? null : new ImageIcon(img);
    }
    
    /**
     * Null bytes return null without consulting the cache, even when an image is stored under this
     * name.
     */
    public ImageIcon getImageIcon(String name, byte[] bytes)
    {
        if (null == bytes)
            return null;
        
        BufferedImage img = getImage(name, bytes);
        return img == null ? null : new ImageIcon(img);
    }

    private SoftReference<BufferedImage> lookup(String name)
    {
        synchronized (map)
        {
            return map.get(name);
        }
    }

    private BufferedImage getImage(String name, ClassLoader loader, byte[] bytes)
    {
        SoftReference<BufferedImage> reference = lookup(name);
        if (reference != null && reference.get() == NO_ICON)
        {
            return null;
        }
        if (reference != null)
        {
            BufferedImage img = reference.get();
            if (img != null)
            {
                return img;
            }
        }

        // The lookup is repeated under the lock because another thread may have loaded this name
        // since the unlocked check.
        synchronized (map)
        {
            reference = map.get(name);
            if (reference != null && reference.get() == NO_ICON)
            {
                return null;
            }
            if (reference != null)
            {
                BufferedImage img = reference.get();
                if (img != null)
                {
                    return img;
                }
            }

            try
            {
                if (null != bytes)
                {
                    // ImageIO.read returns null for bytes it cannot decode. That null is stored as
                    // a reference whose get() is null, so the next call tries again.
                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                    map.put(name, new SoftReference<>(img));
                    return img;
                }
                
                URL url = loader.getResource(name);
                if (url == null)
                {
                    map.put(name, new SoftReference<>(NO_ICON));
                    return null;
                }
                else
                {
                    BufferedImage img = null;
                    try
                    {
                        img = ImageIO.read(url);
                    }
                    catch (Exception e)
                    {
                        // Read failures are wrapped with the name and are not cached, so every
                        // later call retries the load.
                        throw new RuntimeException("Error loading image: " + name, e);
                    }
                    map.put(name, new SoftReference<>(img));
                    return img;
                }
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
