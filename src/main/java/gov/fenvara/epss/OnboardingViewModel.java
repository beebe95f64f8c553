/*
 * A ViewModel subclass that adds no state or behavior of its own.
 */
package gov.fenvara.epss;

import androidx.lifecycle.ViewModel;

public class OnboardingViewModel extends ViewModel {
}
