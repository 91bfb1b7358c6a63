package expo.modules.daniamicrophone;

public final class R {
  private R() {}
}
