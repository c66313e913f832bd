/*
 * Holds one waiter (konobar) bound to a Kasa by kasaId and usable as a java.security.Principal,
 * whose getName returns ime. Only lozinka, gasId and nazivZaIspis carry Gson @Expose and
 * @SerializedName keys and a @StoredFPCall parameter mapping. Identity, meaning equals and
 * hashCode, rests only on sifra and kasaId. compareTo, which updateNeeded uses, compares a wider
 * set of fields, so two equal waiters can still need an update. isFound reports whether gasId has
 * been set.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.security.Principal;
import java.sql.Types;

@SuperClass(superClass = BaseKonobar.class)
public class Konobar extends BaseKonobar implements Principal, CodableKasaDependent, GasLinkedKasaDependent,
        MultitenantResponseValidator, ExportOptimizable
{

    /**
     * The JSON key names are constants because annotation values must be compile-time constants.
     */
    private static final String GAS_ID_NAME = "gas_kon_id";    
    private static final String NAZIV_ZA_ISPIS_NAME = "naziv_za_ispis";
    private static final String LOZINKA_NAME = "lozinka";    

    /**
     * Stays -1 until set; setId unboxes its Long argument, so passing null throws
     * NullPointerException.
     */
    private long id = -1;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(LOZINKA_NAME)
    @StoredFPCall(parametarName = "LOZINKA", targetType = Types.VARCHAR)
    private String lozinka = null;
    private String omanLozinka = null;
    private Long kasaId = null;
    private boolean aktivno = true;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(GAS_ID_NAME)
    @StoredFPCall(parametarName = "GAS_KON_ID", targetType = Types.NUMERIC)
    private Long gasId = null;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(NAZIV_ZA_ISPIS_NAME)
    @StoredFPCall(parametarName = "NAZIV_ZA_ISPIS", targetType = Types.VARCHAR)
    private String nazivZaIspis;
    /**
     * Defaults to true; isRemote is simply its negation.
     */
    private boolean local = true;
    private String AndroidDevId = "";

    /**
     * Assigns the inherited fields directly instead of calling a super constructor; kasaId, gasId
     * and nazivZaIspis stay null and aktivno stays true.
     */
    public Konobar(long id, String sifra, String ime, String lozinka, String omanLozinka)
    {
        this.id = id;
        this.sifra = sifra;
        this.ime = ime;
        this.lozinka = lozinka;
        this.omanLozinka = omanLozinka;
    }

    public Konobar(String sifra, String ime)
    {
        super(sifra, ime);
    }

    /**
     * Copies sifra, ime, aktivno, both passwords, kasaId and nazivZaIspis. It does not copy id,
     * which stays -1, or gasId, local, AndroidDevId, oib or foreignOperator.
     */
    public Konobar(Konobar konobar)
    {
        super(konobar.sifra, konobar.ime);
        this.aktivno = konobar.aktivno;
        this.lozinka = konobar.lozinka;
        this.omanLozinka = konobar.omanLozinka;
        this.kasaId = konobar.kasaId;
        this.nazivZaIspis = konobar.nazivZaIspis;
    }

    public Konobar()
    {
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public String getName()
    {
        return this.ime;
    }

    public String getLozinka()
    {
        return lozinka;
    }

    public void setLozinka(String lozinka)
    {
        this.lozinka = lozinka;
    }

    public String getOmanLozinka()
    {
        return omanLozinka;
    }

    public void setOmanLozinka(String omanLozinka)
    {
        this.omanLozinka = omanLozinka;
    }

    @Override
    public Long getKasaId()
    {
        return kasaId;
    }

    @Override
    public void setKasaId(final Long kasaId)
    {
        this.kasaId = kasaId;
    }

    @Override
    public boolean isAktivno()
    {
        return aktivno;
    }

    @Override
    public void setAktivno(final boolean aktivno)
    {
        this.aktivno = aktivno;
    }

    @Override
    public Long getGasId()
    {
        return this.gasId;
    }

    @Override
    public void setGasId(final Long gasId)
    {
        this.gasId = gasId;
    }

    public String getNazivZaIspis()
    {
        return nazivZaIspis;
    }

    public void setNazivZaIspis(String nazivZaIspis)
    {
        this.nazivZaIspis = nazivZaIspis;
    }

    public void setLocal(boolean local)
    {
        this.local = local;
    }

    public boolean isLocal()
    {
        return local;
    }

    public boolean isRemote()
    {
        return !local;
    }

    public void setAndroidDevId(String AndroidDevId)
    {
        this.AndroidDevId = AndroidDevId;
    }

    public String getAndroidDevId()
    {
        return this.AndroidDevId;
    }

    @Override
    public boolean updateNeeded(Object newData)
    {
        // True when any field that compareTo checks differs, or when newData is not a Konobar.
        return !compareTo(newData);
    }

    /**
     * Null-safe field-by-field comparison of aktivno, ime, kasaId, gasId, oib, foreignOperator,
     * nazivZaIspis and sifra; id, the passwords, local and AndroidDevId are ignored. Example: same
     * sifra and kasaId but a different ime gives equals true, compareTo false and updateNeeded
     * true.
     */
    public boolean compareTo(Object newData)
    {
        if (this == newData)
        {
            return true;
        }
        if (!(newData instanceof Konobar))
        {
            return false;
        }

        Konobar konobar = (Konobar) newData;

        if (this.aktivno != konobar.aktivno)
        {
            return false;
        }
        if (this.ime != null ? !this.ime.equals(konobar.ime) : konobar.ime != null)
        {
            return false;
        }
        if (this.kasaId != null ? !this.kasaId.equals(konobar.kasaId) : konobar.kasaId != null)
        {
            return false;
        }
        if (this.gasId != null ? !this.gasId.equals(konobar.gasId) : konobar.gasId != null)
        {
            return false;
        }
        if (this.oib != null ? !this.oib.equals(konobar.oib) : konobar.oib != null)
        {
            return false;
        }
        if (this.foreignOperator != null ? !this.foreignOperator.equals(konobar.foreignOperator) : konobar.foreignOperator != null)
        {
            return false;
        }
        if (this.nazivZaIspis != null ? !this.nazivZaIspis.equals(konobar.nazivZaIspis) : konobar.nazivZaIspis != null)
        {
            return false;
        }
        if (this.sifra != null ? !this.sifra.equals(konobar.sifra) : konobar.sifra != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Konobar))
        {
            return false;
        }

        Konobar konobar = (Konobar) o;

        // Only kasaId and sifra take part, matching hashCode, so a waiter with the same code on
        // another Kasa is a different object.
        if (kasaId != null ? !kasaId.equals(konobar.kasaId) : konobar.kasaId != null)
        {
            return false;
        }
        if (sifra != null ? !sifra.equals(konobar.sifra) : konobar.sifra != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result;
        result = (sifra != null ? sifra.hashCode() : 0);
        // Combines the two fields as 29 * hash(sifra) + hash(kasaId); when both are null the
        // result is 0.
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The passwords are left out of the text.
        return "Konobar{"
                + ", id=" + id
                + ", sifra='" + sifra + '\''
                + ", ime='" + ime + '\''
                + ", kasaId=" + kasaId
                + ", aktivno=" + aktivno
                + ", gasId=" + gasId
                + ", nazivZaIspis=" + nazivZaIspis
                + '}';
    }

    @Override
    public Boolean isFound()
    {
        // Returns a boxed Boolean that is true exactly when gasId is non-null.
        if (this.gasId != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
