package hr.taltalix.pos.data;

/**
 * Marks a Spring bean that scheduled jobs (ChronJob) can run; ChronJobService collects every bean
 * of this type from the application context.
 */
public interface ChronJobPlugin {
}
