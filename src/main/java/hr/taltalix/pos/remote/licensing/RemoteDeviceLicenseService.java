/*
 * Stores license records per device id through Hibernate, holding the payload JSON, Base64
 * signature and kid. Lookup by device id drives upsert, which either changes the found record or
 * builds a new one, then saves it.
 */
package hr.taltalix.pos.remote.licensing;

import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.persistence.AbstractService;
import hr.taltalix.pos.model.remote.RemoteDeviceLicense;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Pristup zapisima RemoteDeviceLicense.
 * Samo save / update / find.
 */
public class RemoteDeviceLicenseService extends AbstractService<RemoteDeviceLicense> {

    /**
     * Dohvaća licence zapis za dani deviceId.
     * Vraća null ako zapis ne postoji.
     */
    public RemoteDeviceLicense findByDeviceId(String deviceId) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        // The device id is bound to the positional HQL parameter rather than concatenated into the
        // query.
        List<RemoteDeviceLicense> list = hb.find(
                "from hr.taltalix.pos.model.remote.RemoteDeviceLicense where deviceId = ?", deviceId);
        // If several rows share a device id, the first row in query order is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Upsert: ako zapis s danim deviceId postoji → update, inače → insert.
     */
    public void upsert(String deviceId, String payloadJson, String signatureBase64, String kid) throws ServiceException {
        RemoteDeviceLicense license = findByDeviceId(deviceId);
        if (license == null) {
            license = new RemoteDeviceLicense(deviceId, payloadJson, signatureBase64, kid);
        } else {
            license.setPayloadJson(payloadJson);
            license.setSignatureBase64(signatureBase64);
            license.setKid(kid);
            // Only the update path stamps lastSyncAt here, with the current time.
            license.setLastSyncAt(new Timestamp(System.currentTimeMillis()));
        }
        // The same save call handles both the new and the changed record.
        save(license);
    }

    /**
     * Dohvaća sve licence zapise.
     */
    public List<RemoteDeviceLicense> findAll() throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.model.remote.RemoteDeviceLicense");
    }
}
