/*
 * Stores a Base64-encoded file posted with "upload_zip" under key "2" into the register's remote
 * server directory. It answers with a JSON status of "ok". The directory comes from the same
 * register parameter as downloads, with a fixed local fallback. The file name comes from the
 * "filename" parameter or is generated from the current time.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.PostStatus;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class PostUploadLogs extends AbstractRequestHandlerChainLink {

    private ParametriKaseService parametarService;
    private final Kasa kasa;

    public PostUploadLogs(ApplicationContext applicationContext, Kasa kasa) {
        this.parametarService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return isRequestMethod(requestMethod, "POST")
                && "upload_zip".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        String path = parametarService
                .findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.SERVER)
                .getValueOrDefault("C:/i3/post");
        // Without a name, the file is named by milliseconds, for example upload_123.zip.
        String fileName = (String) parameters.getOrDefault("filename", "upload_" + System.currentTimeMillis() + ".zip");
        Path targetPath = Paths.get(path, fileName);
        // the uploaded file must stay inside the configured directory
        if (!targetPath.normalize().startsWith(Paths.get(path).normalize())) {
            return new DefaultRequestResponse(400, "Invalid file name");
        }
        // Decoding runs before the try block, so a decoding error is not turned into the 500
        // response below.
        byte[] data = Base64.getDecoder().decode(requestBodyContent);

        // FileOutputStream creates or truncates the target, so an existing file with the same name
        // is overwritten.
        try (FileOutputStream fos = new FileOutputStream(targetPath.toFile())) {
            fos.write(data);
            fos.flush();
            // The body is the Gson serialization of PostStatus, for example {"status":"ok"}.
            return new DefaultRequestResponse(200, gson.toJson(new PostStatus("ok")));
        } catch (Exception e) {
            // Any write failure returns 500 with the exception message as the plain body.
            return new DefaultRequestResponse(500, e.getMessage());
        }
    }

}
