/**
 * Hier kannst du deine Lösung aus ${TEMPLATE_PATH} ausprobieren, bevor du sie abgibst.
 * Diese Datei wird bei der Abgabe nicht hochgeladen.
 */
public class TestMain {

    public static void main(String[] args) {
        // Rufe hier deine Lösung auf und gib die Ergebnisse aus.
    }
}
