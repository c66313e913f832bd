/*
 * Answers which accommodation facilities belong to the organisational unit named by the third path
 * part. It loads every facility, asks the unit service for each facility's unit, and keeps the
 * facilities whose unit id equals the requested one. The result is a JSON array, and each element
 * echoes the requested unit id. A ServiceException from either service becomes a 400 with a bundle
 * message.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /info/organizational_units/{ojId}/accommodation_facilities: the accommodation facilities
 * (hotels, camps) of one organisational unit, for charging a bill to a guest.
 */
public class InfoAccommodationFacilities extends AbstractRequestHandlerChainLink {

    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private final SmjestajniObjektDataService smjestajniObjektDataService;
    private final Kasa kasa;

    public InfoAccommodationFacilities(ApplicationContext applicationContext, Kasa kasa) {
        this.organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
        this.smjestajniObjektDataService = (SmjestajniObjektDataService) applicationContext.getBean("smjestajniObjektDataService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The link needs four parameters, a GET, and the literals in parts 2 and 4; part 3 is the
        // unit id.
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "GET")
                && "organizational_units".equals(parameters.get("2"))
                && "accommodation_facilities".equals(parameters.get("4"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Long ojId = convertParameterToLong(parameters.get("3"));
        try {
            JSONArray odgovor = new JSONArray();
            for (SmjestajniObjekt smjestajniObjekt : smjestajniObjektDataService.findSOAll()) {
                // This makes one unit lookup per facility; facilities without a unit are skipped.
                OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findBySmjestajniObjekt(smjestajniObjekt);
                // Objects.equals compares the Long values and tolerates a null requested id. Using
                // == on two Long objects compares references and can fail for ids outside the
                // cached range -128 to 127.
                if (null == oj || !Objects.equals(oj.getId(), ojId)) {
                    continue;
                }
                JSONObject soObj = new JSONObject();
                soObj.put("id", smjestajniObjekt.getId());
                soObj.put("identifier", smjestajniObjekt.getSifra());
                soObj.put("name", smjestajniObjekt.getNaziv());
                // The requested id is echoed here rather than read from oj; after the check above
                // the two are equal.
                soObj.put("organizationalUnitId", ojId);
                odgovor.add(soObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // The whole list fails on the first service error, so no partial list is returned.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenSO", e);
        }
    }

    Kasa getKasa() {
        return kasa;
    }
}
