/*
 * Serves an application package file over GET when the value under key "2" is "download" and the
 * value under key "3" names the file. The base directory comes from the register's remote server
 * parameter, with a fixed local path as fallback. Candidate versions are listed by
 * PostAvailablePostVersions, and the first entry is read whole into memory and returned as an
 * Android package. A missing name, an empty list, a vanished file or a read failure each end in
 * 400 with the file-not-found message key.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.remote.requesthandlers.basic.BinaryRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class PostDownloadPostVersion extends AbstractRequestHandlerChainLink {

    private ParametriKaseService parametarService;
    private final Kasa kasa;

    public PostDownloadPostVersion(ApplicationContext applicationContext, Kasa kasa) {
        // The parameter service is fetched by bean name from the Spring context once, at
        // construction.
        this.parametarService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Only key "2" selects this link. A download request without a file name under "3" still
        // matches here and is rejected during processing.
        return isRequestMethod(requestMethod, "GET") && "download".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {

        // The directory is resolved on every request, so a changed server parameter applies
        // without rebuilding the link.
        String path = parametarService
                .findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.SERVER)
                .getValueOrDefault("C:/i3/post");

        Object apkFileNameParameter = parameters.get("3");
        String apkFileName = apkFileNameParameter == null ? null : apkFileNameParameter.toString();
        if (apkFileName == null) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.datotekaNijePronadjena", apkFileName);
        }

        // get the list of versions
        List<Path> availablePostVersions = getAvailablePostVersions(path, apkFileName);

        // return 400
        if (availablePostVersions.isEmpty()) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.datotekaNijePronadjena", apkFileName);
        }

        // aktualna apk je prvi element liste
        Path apkPath = availablePostVersions.get(0);
        // Existence is checked again because a listed file can be gone by the time it is read.
        if(!Files.exists(apkPath)) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.datotekaNijePronadjena", apkFileName);
        }
        try {
            byte[] apkBytes = Files.readAllBytes(apkPath);
            BinaryRequestResponse binaryRequestResponse = new BinaryRequestResponse(200, apkBytes);
            // This is the MIME type for Android packages, so clients treat the body as an
            // installable file.
            binaryRequestResponse.setContentType("application/vnd.android.package-archive");
            return binaryRequestResponse;
        } catch (IOException e) {
            // Here the exception, not the file name, is passed as the message argument.
            throw new RequestProcessingException(400, BUNDLE, "error.remote.datotekaNijePronadjena", e);
        }
    }

    private List<Path> getAvailablePostVersions(String path, String apkFileName) {
        return PostAvailablePostVersions.getAvailablePostVersions(path, apkFileName);
    }
}
