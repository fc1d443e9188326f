/*
 * The two engine types that PlayerManager can switch between.
 */
package app.player;

public enum PlayerType {
    Exo,
    Vlc,
}
