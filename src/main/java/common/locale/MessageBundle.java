package common.locale;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/** The message texts and images, keyed by the names of ResourceList. */
public class MessageBundle
{
    private static final Properties messages = load("/messages.properties");
    private static final Properties images = load("/images.properties");

    private static Properties load(String name)
    {
        Properties p = new Properties();
        try (InputStream in = MessageBundle.class.getResourceAsStream(name))
        {
            if (in != null)
            {
                p.load(in);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return p;
    }

    public static AustinMessage getMessage(int id, Locale locale, Object[] args)
    {
        String name = ResourceList.getName(id);
        String text = (name == null) ? null : messages.getProperty(name);
        if (text == null)
        {
            text = String.valueOf(name);
        }
        return new AustinMessage((args == null) ? text : MessageFormat.format(text, args));
    }

    public static Image getImage(int id, Locale locale, String name)
    {
        String key = ResourceList.getName(id);
        return new Image(images.getProperty(String.valueOf(key), "/images/" + key + ".gif"), "", name);
    }

    /** An image: its source, its alternative text and the name of its tag. */
    public static class Image
    {
        private final String src;
        private final String alt;
        private final String name;

        Image(String src, String alt, String name)
        {
            this.src = src;
            this.alt = alt;
            this.name = name;
        }

        public String getSrc()
        {
            return src;
        }

        public String getAlt()
        {
            return alt;
        }

        public String toString()
        {
            return "<img src='" + src + "' alt='" + alt + "' border=0" + ((name == null) ? "" : " name='" + name + "'") + ">";
        }
    }
}
