/*
 * Reports whether the IDE's AI code completion appears to be enabled and caches the answer for up
 * to 60 seconds. The synchronized getter recomputes only when the cache is empty or stale. The
 * check first rules out Community builds and major versions before 2024, then streams the options
 * file full.line.xml with StAX. Inside the component named MLServerCompletionSettings, an option
 * enable=false, or an option enabled=false within the JAVA LangState, makes the result false. A
 * missing file or a missing component counts as enabled.
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@Service
public final class CodeCompletionService {
    private static final Logger LOG = Logger.getInstance(CodeCompletionService.class);

    /**
     * One factory serves every parse; the constructor configures it before any use.
     */
    private final XMLInputFactory factory = XMLInputFactory.newInstance();
    /**
     * Time in milliseconds of the last recomputation. Null means nothing has been computed yet,
     * which forces the first call to read the settings.
     */
    private Long lastCheck = null;
    /**
     * Cache lifetime in milliseconds, which is 60 seconds.
     */
    private final int TTL = 60000;
    /**
     * The last computed answer; it is only meaningful once lastCheck is set.
     */
    private boolean cachedValue = false;

    public CodeCompletionService() {
        // no DTDs or external entities are needed to read the settings file
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    public static CodeCompletionService getInstance() {
        return ApplicationManager.getApplication().getService(CodeCompletionService.class);
    }

    /**
     * Synchronized so that lastCheck and cachedValue change together and two callers never read
     * the file at the same time.
     */
    public synchronized boolean getCodeCompletionEnabled() {
        if (isCacheExpired()) {
            LOG.debug("Cache expired");
            boolean currentValue = codeCompletionEnabled();
            updateCache(currentValue);
        }
        return cachedValue;
    }

    private boolean isCacheExpired() {
        // The comparison is strictly greater than TTL. A value checked at t=0 is still served at
        // t=60000 ms and is recomputed at t=60001 ms.
        return lastCheck == null || System.currentTimeMillis() - lastCheck > TTL;
    }

    private void updateCache(boolean value) {
        // The timestamp is taken after the check has finished, so a slow file read does not
        // shorten the cache lifetime.
        this.lastCheck = System.currentTimeMillis();
        this.cachedValue = value;
    }

    private boolean codeCompletionEnabled() {
        LOG.debug("checking if code completion is enabled");
        // The version checks come first, so IDEs without the feature cause no file access.
        if (isCommunityEdition() || isBefore2024()) {
            LOG.debug("IDE version does not provide AI code completion");
            return false;
        }
        Path xmlFilePath = getXmlFilePath();
        // A missing options file is taken to mean the default setting, which this code treats as
        // enabled.
        if (!Files.exists(xmlFilePath)) {
            LOG.debug("xml file (%s) does not exist, assuming that code completion is enabled".formatted(xmlFilePath));
            return true;
        }
        // The stream is closed on every return and on errors; the reader itself holds no file.
        try (FileInputStream inputStream = new FileInputStream(xmlFilePath.toString())) {
            XMLStreamReader reader = factory.createXMLStreamReader(inputStream);
            // Start from "not found" and "enabled" until the component is seen and an explicit
            // false option turns the setting off.
            boolean codeCompletionSettingFound = false;
            boolean codeCompletionSettingEnabled = true;

            while (reader.hasNext()) {
                int event = reader.next();

                if (event == XMLStreamConstants.START_ELEMENT) {
                    String localName = reader.getLocalName();

                    if (localName.equals("component")) {
                        String nameAttribute = reader.getAttributeValue(null, "name");

                        if (nameAttribute.equals("MLServerCompletionSettings")) {
                            codeCompletionSettingFound = true;

                            // Walks the component's descendants until its closing tag; elements of
                            // other names are skipped.
                            while (reader.hasNext()) {
                                event = reader.next();

                                if (event == XMLStreamConstants.START_ELEMENT) {
                                    String innerLocalName = reader.getLocalName();

                                    if (innerLocalName.equals("option")) {
                                        String optionName = reader.getAttributeValue(null, "name");
                                        String optionValue = reader.getAttributeValue(null, "value");

                                        // A global enable=false leaves this inner loop at once,
                                        // and the break after it then ends the outer scan too.
                                        if (optionName.equals("enable") && optionValue.equals("false")) {
                                            codeCompletionSettingEnabled = false;
                                            break;
                                        }
                                    } else if (innerLocalName.equals("LangState")) {
                                        String languageId = reader.getAttributeValue(null, "language_id");

                                        // LangState entries for other languages are not entered
                                        // here. The enclosing loop still visits their child
                                        // options, but only an option named enable (not enabled)
                                        // would change the result there.
                                        if (languageId != null && languageId.equals("JAVA")) {
                                            // Scans the JAVA entry's children up to its closing
                                            // LangState tag. An enabled=false option sets the
                                            // result and leaves only this loop, so the scan of the
                                            // component goes on afterwards.
                                            while (reader.hasNext()) {
                                                event = reader.next();
                                                if (event == XMLStreamConstants.START_ELEMENT) {
                                                    String optionLocalName = reader.getLocalName();

                                                    if (optionLocalName.equals("option")) {
                                                        String optionName = reader.getAttributeValue(null, "name");
                                                        String optionValue = reader.getAttributeValue(null, "value");

                                                        if (optionName.equals("enabled") && optionValue.equals("false")) {
                                                            codeCompletionSettingEnabled = false;
                                                            break;
                                                        }
                                                    }
                                                } else if (event == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals("LangState")) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else if (event == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals("component")) {
                                    break;
                                }
                            }
                            // Only the first matching component is examined; the outer scan ends
                            // here whether or not a false option was found.
                            break;
                        }
                    }
                }
            }
            // No matching component means nothing turned the feature off, so it is reported as
            // enabled.
            if (!codeCompletionSettingFound) {
                return true;
            }
            return codeCompletionSettingEnabled;
        } catch (IOException | XMLStreamException e) {
            // The cache is not updated on this path, so the next call reads the file again.
            throw new RuntimeException(e);
        }
    }

    private boolean isCommunityEdition() {
        ApplicationInfo info = ApplicationInfo.getInstance();
        // Build numbers of IntelliJ IDEA Community carry the IC product code as their prefix.
        return info.getBuild().toString().startsWith("IC");
    }

    private boolean isBefore2024() {
        ApplicationInfo info = ApplicationInfo.getInstance();
        // The major version is year-based, so a numeric comparison with 2024 separates older
        // releases.
        int majorVersion = Integer.parseInt(info.getMajorVersion());
        // versions before 2024 do not provide AI code completion
        return majorVersion < 2024;
    }

    private Path getXmlFilePath() {
        // The file is resolved against the IDE's options directory, which holds its settings XML
        // files.
        Path path = Paths.get(PathManager.getOptionsPath());
        return path.resolve("full.line.xml").toAbsolutePath();
    }

}
