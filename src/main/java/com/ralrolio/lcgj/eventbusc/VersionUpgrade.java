/*
 * Event with no fields; its class alone signals a version upgrade.
 */
package com.ralrolio.lcgj.eventbusc;

public class VersionUpgrade {
}
