package model;

/**
 * Reply of a QR check-in, entry or exit; the app only logs it and shows its own success text.
 */
public class CheckInResponse {
}
