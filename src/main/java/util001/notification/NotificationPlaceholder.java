/*
 * Declares an empty, final, package-private class with no members.
 */
package util001.notification;

final class NotificationPlaceholder {}
