package onboarding;

/**
 * Holds the icon resource, title and description of one onboarding page.
 */
public final class OnBoardingItem {
    public int iconRes;              // OnBoarding를 위한 image ID
    public String title;          // ob 제목
    public String description;    // ob 설명
}
