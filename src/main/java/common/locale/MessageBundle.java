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

    static Properties load(String name)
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

    /** The text of an id, filled with the arguments where there are any. */
    public static AustinMessage getMessage(int id, Locale locale, Object[] args)
    {
        String name = ResourceList.getName(id);
        if (name == null)
        {
            return new AustinMessage("");
        }
        String text = messages.getProperty(name);
        if (text == null)
        {
            text = readable(name);
        }
        return new AustinMessage((args == null) ? text : new MessageFormat(text, locale).format(args));
    }

    public static Image getImage(int id, Locale locale, String name)
    {
        String key = String.valueOf(ResourceList.getName(id));
        String src = images.getProperty(key, "/images/" + key.toLowerCase() + ".gif");
        boolean label = key.matches("[A-Z]+_MAP_.*|.*_BUTTON(_LONG)?");
        // a label whose key runs its words together (SCHEDULER_MAP_JOBRUNS) has its text among the messages
        return new Image(src, messages.getProperty(key, readable(key.replaceFirst("_BUTTON(_LONG)?$", ""))), name, label);
    }

    /** A label made from a name: "CATALOG_IMAGE_ADD_BUTTON" gives "Add button". */
    static String readable(String name)
    {
        String s = name.replaceFirst("^(PAGE_OBJ|HELP_SYSTEM|DEFAULT_LAYOUT|[A-Z]+_(INFO|ERROR|JAVASCRIPT|LEXICON|ENUM|IMAGE|MAP))_", "");
        s = s.replace('_', ' ').toLowerCase();
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * An image: its source, its alternative text and the name of its tag. A labelled button (a
     * "map" or a "button" image) whose art is missing shows its label as text.
     */
    public static class Image
    {
        private final String src;
        private final String alt;
        private final String name;
        private final boolean label;

        Image(String src, String alt, String name, boolean label)
        {
            this.src = src;
            this.alt = alt;
            this.name = name;
            this.label = label;
        }

        public String getSrc()
        {
            return src;
        }

        public String getAlt()
        {
            return alt;
        }

        /** The same image with another alternative text (e.g. the status it stands for). */
        public Image withAlt(String alt)
        {
            return new Image(src, alt, name, label);
        }

        public String getName()
        {
            return name;
        }

        /** The img tag with the given attributes; a width or height below 0 and a null are left out. */
        public String toString(String alt, int width, int height, String align, int border, String extra)
        {
            if (label && MessageBundle.class.getResource("/public_html" + src) == null)
            {
                return "<span class='button'" + ((name == null) ? "" : " id='" + name + "'") + ">" + this.alt + "</span>";
            }
            StringBuffer sb = new StringBuffer("<img src='").append(src).append("'");
            // single quotes throughout, as pages put the tag into double-quoted script strings
            String text = ((alt == null || alt.length() == 0) ? this.alt : alt).replace("'", "&#39;");
            sb.append(" alt='").append(text).append("' title='").append(text).append("'");
            if (width >= 0)
            {
                sb.append(" width=").append(width);
            }
            if (height >= 0)
            {
                sb.append(" height=").append(height);
            }
            if (align != null && align.length() > 0)
            {
                sb.append(" align=").append(align);
            }
            sb.append(" border=").append(border);
            if (name != null)
            {
                sb.append(" name='").append(name).append("'");
            }
            if (extra != null && extra.length() > 0)
            {
                sb.append(' ').append(extra);
            }
            return sb.append(">").toString();
        }

        public String toString(int width, int height, String align)
        {
            return toString(null, width, height, align, 0, null);
        }

        public String toString()
        {
            return toString(null, -1, -1, null, 0, null);
        }
    }
}
