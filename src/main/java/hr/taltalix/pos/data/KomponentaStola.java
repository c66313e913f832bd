/*
 * Models one element of a table floor plan, such as a table, chair, line or plant, placed by x, y,
 * width and height on layout idLayoutaStola, with a background colour kept as a packed RGB int.
 * The type (tip) decides how the geometry is read: containsPoint tests rectangles by area, while
 * lines treat width and height as an end point. A table holds its chairs in a map keyed by chair
 * number, filled by addChairComponent and emptied by removeChairComponent. getFreeChairNumber
 * scans that map for the lowest free number up to brojStolica.
 */
package hr.taltalix.pos.data;

import hr.taltalix.pos.model.converters.KomponentaStolaConverter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.HashMap;
import java.util.Objects;

public class KomponentaStola extends VersionControl
{

    /**
     * Stays -1 until setId, and equals does not compare it.
     */
    private long id = -1;
    /**
     * Defaults to 0 rather than null; getFreeChairNumber unboxes brojStolica, so setting it to
     * null makes that call throw.
     */
    private Integer brojStola = 0;
    private Integer brojStolica = 0;
    /**
     * These start null and must be set before containsPoint or equals, which unbox or dereference
     * them.
     */
    private Integer x;
    private Integer y;
    private Integer width;
    private Integer height;
    private KomponentaStolaType tip;
    private long idLayoutaStola;
    /**
     * Opaque white as a packed RGB int; getBackground also falls back to white when this is null.
     */
    private Integer bgColor = Color.WHITE.getRGB();    

    /**
     * Key is a chair number; removeChairComponent looks a chair up by its own brojStolica, so the
     * key given to addChairComponent must be that value for removal to work.
     */
    private HashMap<Integer, KomponentaStola> childrenComponents = new HashMap<>();

    public KomponentaStola()
    {
    }

    /** Table number and chair count only, as KomponenteStolaServiceImpl selects them. */
    public KomponentaStola(Integer brojStola, Integer brojStolica)
    {
        this.brojStola = brojStola;
        this.brojStolica = brojStolica;
    }

    public KomponentaStola(Integer brojStola, Integer brojStolica, Integer x, Integer y, Integer width, Integer height, 
            KomponentaStolaType tip, long idLayoutaStola, Integer bgColor) 
    {
        this.brojStolica = brojStolica;
        this.brojStola = brojStola;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tip = tip;
        this.idLayoutaStola = idLayoutaStola;
        this.bgColor = bgColor;        
    }

    /**
     * KomponentaStolaType.valueOf throws IllegalArgumentException when the converter's tip string
     * names no constant.
     */
    public KomponentaStola(KomponentaStolaConverter converter)
    {
        this.brojStolica = converter.getBrojStolica();
        this.brojStola = converter.getBrojStola();
        this.x = converter.getX();
        this.y = converter.getY();
        this.width = converter.getWidth();
        this.height = converter.getHeight();
        this.tip = KomponentaStolaType.valueOf(converter.getTip());
        this.idLayoutaStola = converter.getLayout();  
        this.bgColor = converter.getBgColor();
    }

    public boolean containsPoint(Integer px, Integer py)
    {
        // For lines, width and height hold the end point, not a size. A point hits when the
        // segment crosses either 4x4 rectangle placed 2 px before or after it. For example, point
        // (100,100) tests rectangles starting at (98,98) and (102,102).
        if (this.isLine())
        {
            int BOX_SIZE = 4;            
            int boxX = px - (BOX_SIZE/2);
            int boxY = py - (BOX_SIZE/2);
            Line2D line1 = new Line2D.Double(this.x, this.y, width, height);
            Line2D line2 = new Line2D.Double(this.x - 1, this.y - 1, width-1, height-1);
            Line2D line3 = new Line2D.Double(this.x + 1, this.y + 1, width+1, height+1);
            
            if (line1.intersects(boxX, boxY, BOX_SIZE, BOX_SIZE))
            {
                return true;
            }
            else if (line1.intersects(px + 2, py + 2, BOX_SIZE, BOX_SIZE))
            {
                return true;
            }
        }
        else
        {
            // A java.awt.Rectangle includes its left and top edges but not its right and bottom
            // ones; with x=10 and width=20, px from 10 to 29 hits.
            Rectangle rectangle = new Rectangle(this.x, this.y, width, height);
            return rectangle.contains(px, py);
        }
        
        return false;
    }

    public boolean isCustom()
    {
        // isCustom, isLine and isPlant dereference tip without a null check, so tip must be set
        // before they are called; the table and chair checks return false for a null tip.
        return tip.equals(KomponentaStolaType.TABLE_CUSTOM) || tip.equals(KomponentaStolaType.TABLE_CUSTOM_ROUND);
    }

    public boolean isLine()
    {
        return tip.equals(KomponentaStolaType.LINE) || tip.equals(KomponentaStolaType.LINE_DASH);
    }    

    public boolean isPlant()
    {
        return tip.equals(KomponentaStolaType.PLANT);
    }

    public boolean isRoundTable()
    {
        if (tip == null)
        {
            return false;
        }
        return tip.equals(KomponentaStolaType.TABLE_ROUND) || tip.equals(KomponentaStolaType.TABLE_CUSTOM_ROUND);
    }

    public boolean isSquareTable()
    {
        if (tip == null)
        {
            return false;
        }
        return tip.equals(KomponentaStolaType.TABLE) || tip.equals(KomponentaStolaType.TABLE_CUSTOM);
    }

    public boolean isTable()
    {
        return isRoundTable() || isSquareTable();
    }

    public boolean isChair()
    {
        if (tip == null)
        {
            return false;
        }
        return tip.equals(KomponentaStolaType.CHAIR_IMAGE) || tip.equals(KomponentaStolaType.CHAIR_ROUND);
    }

    public Color getBackground()
    {
        Integer color = getBgColor();
        // new Color(int) uses only the low 24 bits, so the result is always opaque.
        return null != color ? new Color(color) : Color.WHITE;
    }

    public void addChairComponent(int key, KomponentaStola chairComponent)
    {
        // put replaces any chair already stored under the same key.
        childrenComponents.put(key, chairComponent);
    }

    public void removeChairComponent(KomponentaStola chairComponent)
    {
        childrenComponents.remove(chairComponent.getBrojStolica());
    }

    /**
     * Metoda koja vraca moguce slobodne stolice
     */
    public Integer getFreeChairNumber()
    {
        // Returns null at once when the map holds as many entries as brojStolica. Otherwise it
        // returns the lowest number from 1 to brojStolica with no entry. Example: brojStolica=4
        // and keys {1,2,4} give size 3, so the loop finds 3 free. Keys outside that range still
        // count toward the size.
        final int maxBrStolica = brojStolica;
        int numberOfTakenChairs = childrenComponents.size();
        if (numberOfTakenChairs == maxBrStolica)
        {
            return null;
        }
        for (int i = 1; i <= maxBrStolica; i++)
        {
            KomponentaStola stolica = childrenComponents.get(i);
            if (stolica == null)
            {
                return i;
            }
        }
        return null;
    }

    /*GETTERI I SETTERI*/
    public Integer getBrojStola()
    {
        return brojStola;
    }

    public String getStolStolica()
    {
        // Joins table and chair numbers with a dot, so 12 and 3 give "12.3".
        return brojStola + "." + brojStolica;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public Integer getX()
    {
        return x;
    }

    public void setX(Integer x)
    {
        this.x = x;
    }

    public Integer getY()
    {
        return y;
    }

    public void setY(Integer y)
    {
        this.y = y;
    }

    public Integer getWidth()
    {
        return width;
    }

    public void setWidth(Integer width)
    {
        this.width = width;
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setHeight(Integer height)
    {
        this.height = height;
    }

    public KomponentaStolaType getTip()
    {
        return tip;
    }

    public void setTip(KomponentaStolaType tip)
    {
        this.tip = tip;
    }

    public void setBrojStola(Integer brojStola)
    {
        this.brojStola = brojStola;
    }    

    public long getIdLayoutaStola()
    {
        return idLayoutaStola;
    }

    public void setIdLayoutaStola(long idLayoutaStola)
    {
        this.idLayoutaStola = idLayoutaStola;
    }

    public Integer getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(Integer bgColor)
    {
        this.bgColor = bgColor;
    }

    public Integer getBrojStolica()
    {
        return brojStolica;
    }

    public void setBrojStolica(Integer brojStolica)
    {
        this.brojStolica = brojStolica;
    }    

    /**
     * Stores the caller's map itself, so later changes to it are seen here.
     */
    public void setChildrenComponents(HashMap<Integer, KomponentaStola> childrenComponents)
    {
        this.childrenComponents = childrenComponents;
    }   

    @Override
    public String toString()
    {
        return "GraphicTableComponent{"
                + "stol=" + brojStola
                + "x=" + x
                + "y=" + y
                + "width=" + width
                + "height=" + height
                + "tip=" + tip
                + "idLayoutaStola=" + idLayoutaStola
                + "bgColor=" + bgColor
                + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof KomponentaStola))
        {
            return false;
        }

        KomponentaStola that = (KomponentaStola) o;

        // Compares every positional and type field plus the chair map, but not id; brojStola and x
        // through height use .equals, so a null in this object throws, and tip is compared by
        // reference as an enum.
        if (!brojStola.equals(that.brojStola))
        {
            return false;
        }
        if (!Objects.equals(brojStolica, that.brojStolica))
        {
            return false;
        }
        if (!x.equals(that.x))
        {
            return false;
        }
        if (!y.equals(that.y))
        {
            return false;
        }
        if (!width.equals(that.width))
        {
            return false;
        }
        if (!height.equals(that.height))
        {
            return false;
        }
        if (tip != that.tip)
        {
            return false;
        }
        if (idLayoutaStola != that.idLayoutaStola)
        {
            return false;
        }
        if (!Objects.equals(bgColor, that.bgColor))
        {
            return false;
        }
        return Objects.equals(childrenComponents, that.childrenComponents);
    }
}
