/*
 * Static helpers for the game: loading images and resources, clamping and wrapping ints, random
 * numbers kept in a lazily created shared Random, and 16.16 fixed-point arithmetic for percentages
 * and scaled bar widths.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class MathUtil
{
    public static Random random = null;

    public static DataInputStream openResource(String name) throws IOException
    {
        Object object = new Object();
        // Resolves the name with Class.getResourceAsStream through a plain Object's class.
        InputStream inputStream = object.getClass().getResourceAsStream(name);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        return dataInputStream;
    }

    public static Image loadImage(String name)
    {
    	if(name == "bg_generic") return null;
        Image image = null;
        if (name == null) return null;
        // Ensures a leading slash and a ".png" suffix; for example, "amp" becomes "/amp.png". Any
        // loading failure returns null.
        if ((name = normalizePath(name)).length() > 4)
        {
            if (!name.substring(name.length() - 4, name.length()).equals(".png"))
            {
                name = new StringBuffer().append(name).append(".png").toString();
            }
        }
        else
        {
            name = new StringBuffer().append(name).append(".png").toString();
        }
        try
        {
            image = createImage(name);
        }
        catch (Exception exception)
        {
        }
        return image;
    }

    public static byte[] readBytes(DataInputStream dataInputStream) throws IOException
    {
        // Reads an int length prefix followed by exactly that many bytes.
        byte[] array = new byte[dataInputStream.readInt()];
        dataInputStream.readFully(array, 0, array.length);
        return array;
    }

    public static String normalizePath(String path)
    {
        if (path == null) return "/";
        else if (!path.startsWith("/")) return new StringBuffer().append("/").append(path).toString();
        else return path;
    }

    public static int clamp(int value, int min, int max)
    {
        if (value < min)
        {
            return min;
        }
        else if (value > max)
        {
            return max;
        }
        else return value;
    }

    public static int wrap(int value, int min, int max)
    {
        // Out-of-range values jump to the opposite bound, not the nearest one, so stepping past
        // either end cycles.
        if (value < min)
        {
            return max;
        }
        else if (value > max)
        {
            return min;
        }
        else return value;
    }

    public static int randomUpTo(int max)
    {
        if (random == null)
        {
            random = new Random();
        }
        // Masking the sign bit keeps the value non-negative; the result ranges from 0 to max
        // inclusive, so randomUpTo(100) has 101 outcomes.
        return (random.nextInt() & Integer.MAX_VALUE) % (max + 1);
    }

    public static int randomRange(int min, int max)
    {
        if (random == null)
        {
            random = new Random();
        }
        // The result ranges from min to max inclusive.
        return min + (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
    }

    public static boolean isNotNull(Object object)
    {
        if (object != null) return true;
        return false;
    }

    public static boolean hasItems(Object[] array)
    {
        if (array != null)
        {
            if (array.length > 0) return true;
            else return false;
        }
        else return false;
    }


    public static void clearArray(Object[] array)
    {
        if (array != null)
        {
            if (array.length > 0)
            {
                for (int i = 0; i < array.length; ++i)
                {
                    array[i] = null;
                }
            }
        }
    }

    public static int percentScaled(int fractionNumerator, int fractionDenominator, int scale)
    {
        // For example, percentScaled(50, 100, 40): 50/100 becomes 32768 in 16.16 fixed point, and
        // times 40 gives 20. Results are truncated, not rounded.
        return fixedMul(fixedDiv(fractionNumerator, fractionDenominator), scale);
    }

    public static int percentOf(int fractionNumerator, int fractionDenominator)
    {
        return percentScaled(fractionNumerator, fractionDenominator, 100);
    }

    public static int fixedMul(int a, int b)
    {
        // Multiplies as long and drops 16 fraction bits.
        return (int)((long)a * (long)b >> 16);
    }

    public static int fixedDiv(int numerator, int denominator)
    {
        // A zero denominator returns 0, so percentages of empty counts are 0.
        if (denominator == 0)
        {
            return 0;
        }
        else return (int)(((long)numerator << 32) / denominator >> 16);
    }

    public static void logLine(String text)
    {
        System.out.println(new StringBuffer().append("     ").append(text).toString());
    }

    private static Image createImage(String path) throws IOException
    {
        return Image.createImage(path);
    }
}
