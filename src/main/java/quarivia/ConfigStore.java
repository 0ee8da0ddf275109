package quarivia;

/** The settings store's save request: a time set here asks the main timer for a save. */
public class ConfigStore
{
	volatile long asynccfgsave = 0;
}
