package velnerel.game.mc.Google;

/**
 * Build settings. TargetMarket picks the store that ArmActivity links to; 4 is Google.
 */
public class def {
    public static final int TargetMarket = 4;
}
