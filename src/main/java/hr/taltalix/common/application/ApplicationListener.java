/*
 * Single-method callback through which an implementer receives ApplicationEvent instances.
 */
package hr.taltalix.common.application;

import java.util.EventListener;

/**
 * Slusatelj dogadaja aplikacije (Application.push).
 */
public interface ApplicationListener extends EventListener
{
  void onApplicationEvent(ApplicationEvent appEvent);
}
