/*
 * Lists the apk files offered for the device. The handler reads the directory from a till
 * parameter, falling back to a default. It returns the file names found by the static helper as a
 * JSON array of strings. The helper filters the directory by a name prefix and the apk extension
 * and sorts the results by modification time. It is public and static, so it needs no handler
 * instance.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.springframework.context.ApplicationContext;

/**
 * GET /config/versions/{apk}: popis dostupnih verzija POS-T aplikacije (apk datoteke u direktoriju
 * DALJINSKO.SERVER, zadano C:/i3/post), od najnovije prema starijima.
 */
public class PostAvailablePostVersions extends AbstractRequestHandlerChainLink {

    /**
     * Till parameter lookup, used to read the download directory.
     */
    private final ParametriKaseService parametarService;
    private final Kasa kasa;

    public PostAvailablePostVersions(ApplicationContext applicationContext, Kasa kasa) {
        this.parametarService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Only the method and the second segment are checked here. The file name in segment 3 is
        // checked during processing.
        return isRequestMethod(requestMethod, "GET") && "versions".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // A missing file name gives a 400 with an empty name in the message.
        if (null == parameters.get("3")) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.datotekaNijePronadjena", "");
        }
        String path = parametarService
                .findByKasaTypeAndKey(kasa, ParametarKaseType.DALJINSKO, ParametarKaseKeyType.SERVER)
                .getValueOrDefault("C:/i3/post");
        JSONArray versions = new JSONArray();
        for (Path version : getAvailablePostVersions(path, parameters.get("3").toString())) {
            versions.add(version.getFileName().toString());
        }
        return new DefaultRequestResponse(200, versions.toString());
    }

    /**
     * Apk datoteke u direktoriju ciji naziv pocinje nazivom zadane apk (bez ".apk"), npr. za
     * "post.apk" i "post.apk" i "post-2.1.apk"; najnovija (po vremenu izmjene) je prva. Nepostojeci
     * direktorij daje praznu listu.
     */
    public static List<Path> getAvailablePostVersions(String directory, String apkFileName) {
        // The extension is stripped case-insensitively, so "Post.APK" gives the base "Post". The
        // prefix test below stays case-sensitive, while the extension test lowercases the name.
        String base = apkFileName.toLowerCase().endsWith(".apk") ? apkFileName.substring(0, apkFileName.length() - 4) : apkFileName;
        List<Path> versions = new ArrayList<Path>();
        Path dir = Paths.get(directory);
        // A missing or non-directory path is not an error. The list is returned empty, and the
        // handler sends it as [].
        if (!Files.isDirectory(dir)) {
            return versions;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path file : stream) {
                String name = file.getFileName().toString();
                if (Files.isRegularFile(file) && name.startsWith(base) && name.toLowerCase().endsWith(".apk")) {
                    versions.add(file);
                }
            }
        } catch (IOException e) {
            // A directory read failure becomes a 500, unlike the 400s used for bad requests.
            throw new RequestProcessingException(500, e.getMessage(), e);
        }
        // Sorts descending by lastModified: b is compared with a, so a file modified later comes
        // first.
        Collections.sort(versions, (a, b) -> Long.compare(b.toFile().lastModified(), a.toFile().lastModified()));
        return versions;
    }
}
