/*
 * Provides a per-installation id that is generated once and then kept in StorageService under a
 * prefixed key. The id joins the creation date as ddMMyy, a one-digit operating-system code and a
 * random UUID, separated by colons.
 */
package de.zenbeto.sls.subato.intellij.core.common;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.SystemInfo;

import de.zenbeto.sls.subato.intellij.core.common.util.PropertyKeyGenerator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

@Service
public final class SystemIdService {

    private static final String KEY = PropertyKeyGenerator.prefix("systemId");

    public static SystemIdService getInstance() {
        return ApplicationManager.getApplication().getService(SystemIdService.class);
    }

    /**
     * Synchronized so that two first calls cannot generate and store two different ids.
     */
    public synchronized String getOrGenerateId() {
        var storageService = StorageService.getInstance();
        var id = storageService.getValue(KEY);
        if (id == null) {
            id = generateId();
            storageService.setValue(KEY, id);
        }
        return id;
    }

    private String generateId() {
        var calendar = Calendar.getInstance(Locale.ENGLISH);
        var date = new SimpleDateFormat("ddMMyy", Locale.ENGLISH).format(calendar.getTime());
        // The result has the shape ddMMyy:1:<uuid> on Windows, with 2 for macOS and 3 for Linux in
        // the middle field.
        return String.format("%s:%s:%s", date, getOSChar(), UUID.randomUUID());
    }

    private char getOSChar() {
        if (SystemInfo.isWindows) {
            return '1';
        }
        if (SystemInfo.isMac) {
            return '2';
        }
        if (SystemInfo.isLinux) {
            return '3';
        }
        // 0 covers any operating system other than Windows, macOS or Linux.
        return '0';
    }
}
