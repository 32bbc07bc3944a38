/*
 * Wraps a consent notice HTML fragment in a complete page. The head gets CSS with the given text
 * color plus overlay scrollbar styles. The body gets the fragment inside a container div, followed
 * by the overlay scrollbar library and a script that attaches it to the body. getCss builds the
 * style block used by renderNotice.
 */
package de.zenbeto.sls.subato.intellij.core.consent;

import com.intellij.ui.ColorUtil;
import com.intellij.ui.jcef.JBCefScrollbarsHelper;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class ConsentNoticeRenderer {

  /**
   * Theme values for rendering; currently only the text color applied to every element.
   */
  public record Options(Color foregroundColor) {

  }

  /**
   * Renders the consent notice HTML with the provided CSS and injects overlay scrollbar styles.
   */
  public String renderNotice(String html, Options options) {
    // The library script must come before the init script, because the init script reads
    // OverlayScrollbarsGlobal, which the library defines. The html argument is inserted as is.
    return """
        <!DOCTYPE html>
        <html>
        <head>
            <style>
                %s
            </style>
        </head>
        <body>
            <div class="container">%s</div>
            <script type="text/javascript">
            %s
            </script>
            <script type="text/javascript">
            var {
              OverlayScrollbars,
              ScrollbarsHidingPlugin,
              SizeObserverPlugin,
              ClickScrollPlugin
            } = OverlayScrollbarsGlobal;
            OverlayScrollbars(document.body, {});
            </script>
        </body>
        </html>
        """.formatted(
        getCss(options),
        html,
        JBCefScrollbarsHelper.getOverlayScrollbarsSourceJS()
    );
  }

  /**
   * Generates CSS styles with theme-aware foreground color and overlay scrollbar styles.
   */
  private String getCss(Options options) {
    // ColorUtil.toHex gives hex digits without a leading '#', so for example bbbbbb becomes
    // #bbbbbb.
    String textColor = "#" + ColorUtil.toHex(options.foregroundColor);

    String template = """
        * {
            color: ${foregroundColor};
        }
        div {
            font-family: Open Sans, sans-serif;
            line-height: 1.6;
        }
        """;

    Map<String, String> vars = new HashMap<>();
    vars.put("foregroundColor", textColor);

    StringSubstitutor substitutor = new StringSubstitutor(vars);

    // StringSubstitutor fills ${foregroundColor}; the scrollbar CSS is appended after the theme
    // rules.
    return substitutor.replace(template)
        + JBCefScrollbarsHelper.getOverlayScrollbarsSourceCSS()
        + JBCefScrollbarsHelper.getOverlayScrollbarStyle();
  }
}
