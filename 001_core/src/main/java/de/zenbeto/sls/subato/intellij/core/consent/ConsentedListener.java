/*
 * Message bus topic whose subscribers get afterAgree after a user's consent has been sent and
 * cached.
 */
package de.zenbeto.sls.subato.intellij.core.consent;

import com.intellij.util.messages.Topic;

public interface ConsentedListener  {
  Topic<ConsentedListener> CONSENTED_TOPIC = Topic.create("ConsentedTopic", ConsentedListener.class);

  void afterAgree();
}
