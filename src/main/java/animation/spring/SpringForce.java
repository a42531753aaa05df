/*
 * Closed-form damped spring: updateState takes the current value, velocity and elapsed
 * milliseconds and returns the state after that time, solved on displacement from finalPosition.
 * Root or damped-frequency terms are computed on the first call, then dampingRatio picks one of
 * three branches: over-damped, critically damped or under-damped. Results are written into a
 * single MotionState that is reused on every call.
 */
package animation.spring;

import util.DebugLog;

public final class SpringForce {
    public double initialValue;
    public double initialVelocity;
    public double dampedPositiveRoot;
    public double dampedNegativeRoot;
    public double dampedFrequency;
    public double omega;
    public double dampingRatio;
    public boolean initialized;
    public double finalPosition;
    public final MotionState output;

    public SpringForce() {
        // Defaults are omega = sqrt(1500) ≈ 38.73 and dampingRatio 0.5, so the spring is
        // under-damped unless these are changed.
        this.omega = Math.sqrt(1500.0d);
        this.dampingRatio = 0.5d;
        this.initialized = false;
        // Double.MAX_VALUE marks finalPosition as unset; updateState logs an error and returns
        // null until it is replaced.
        this.finalPosition = Double.MAX_VALUE;
        this.output = new MotionState(0);
    }

    public SpringForce(float f) {
        this.omega = Math.sqrt(1500.0d);
        this.dampingRatio = 0.5d;
        this.initialized = false;
        this.output = new MotionState(0);
        this.finalPosition = f;
    }

    public final MotionState updateState(double value, double velocity, long deltaMillis) {
        // These terms are computed only while initialized is false, so they reflect omega and
        // dampingRatio as they were at the first call.
        if (!this.initialized) {
            if (this.finalPosition == Double.MAX_VALUE) {
                DebugLog.error("Error: Final position of the spring must be set before the animation starts");
                return null;
            }
            double ratio = this.dampingRatio;
            if (ratio > 1.0d) {
                double freq = this.omega;
                // Example: ratio 2 and omega 10 give roots 17.32 - 20 = -2.68 and -20 - 17.32 =
                // -37.32.
                this.dampedPositiveRoot = Math.sqrt((ratio * ratio) - 1.0d) * freq + (-ratio) * freq;
                double ratio2 = this.dampingRatio;
                double freq2 = this.omega;
                this.dampedNegativeRoot = (-ratio2) * freq2 - Math.sqrt((ratio2 * ratio2) - 1.0d) * freq2;
            } else if (ratio >= 0.0d && ratio < 1.0d) {
                double freq = this.omega;
                // Example with the defaults: sqrt(1 - 0.25) * 38.73 ≈ 33.54.
                this.dampedFrequency = Math.sqrt(1.0d - (ratio * ratio)) * freq;
            }
            this.initialized = true;
        }
        // Converts to seconds, so 16 ms becomes 0.016.
        double time = deltaMillis / 1000.0d;
        double displacement = value - this.finalPosition;
        double ratio = this.dampingRatio;
        double newValue;
        double newVelocity;
        if (ratio > 1.0d) {
            // Over-damped
            double negRoot = this.dampedNegativeRoot;
            // Coefficients fit x(0) = displacement and x'(0) = velocity for x = A e^(negRoot t) +
            // B e^(posRoot t); newVelocity is the derivative of that sum.
            double coeffB = ((negRoot * displacement) - velocity) / (negRoot - this.dampedPositiveRoot);
            double coeffA = displacement - coeffB;
            double negTerm = Math.pow(2.718281828459045d, negRoot * time) * coeffA;
            newValue = Math.pow(2.718281828459045d, this.dampedPositiveRoot * time) * coeffB + negTerm;
            double negRoot2 = this.dampedNegativeRoot;
            double negVelocityTerm = Math.pow(2.718281828459045d, negRoot2 * time) * (coeffA * negRoot2);
            double posRoot = this.dampedPositiveRoot;
            newVelocity = Math.pow(2.718281828459045d, posRoot * time) * (coeffB * posRoot) + negVelocityTerm;
        } else if (ratio == 1.0d) {
            // Critically damped
            double freq = this.omega;
            // x = (x0 + (v0 + omega x0) t) e^(-omega t); the velocity is coeff e^(-omega t) minus
            // omega times that decayed sum.
            double coeff = (freq * displacement) + velocity;
            double sum = (coeff * time) + displacement;
            newValue = Math.pow(2.718281828459045d, (-freq) * time) * sum;
            double decayed = Math.pow(2.718281828459045d, (-this.omega) * time) * sum;
            double negFreq = -this.omega;
            newVelocity = Math.pow(2.718281828459045d, negFreq * time) * coeff + decayed * negFreq;
        } else {
            // Under-damped
            double invFreq = 1.0d / this.dampedFrequency;
            double freq = this.omega;
            // x = e^(-ratio omega t)(x0 cos(wd t) + sinCoeff sin(wd t)), with sinCoeff chosen so
            // that x'(0) equals velocity; newVelocity is the derivative of x.
            double sinCoeff = ((ratio * freq * displacement) + velocity) * invFreq;
            double decay = Math.pow(2.718281828459045d, (-ratio) * freq * time);
            double cosTerm = Math.cos(this.dampedFrequency * time) * displacement;
            newValue = (Math.sin(this.dampedFrequency * time) * sinCoeff + cosTerm) * decay;
            double freq2 = this.omega;
            double ratio2 = this.dampingRatio;
            double decay2 = Math.pow(2.718281828459045d, (-ratio2) * freq2 * time);
            double damped = this.dampedFrequency;
            double sinTerm = Math.sin(damped * time) * ((-damped) * displacement);
            double damped2 = this.dampedFrequency;
            newVelocity = (Math.cos(damped2 * time) * (sinCoeff * damped2) + sinTerm) * decay2 + (-freq2) * newValue * ratio2;
        }
        // Shifts back to an absolute position. The returned object is this.output, which the next
        // call overwrites, so callers must copy any fields they keep.
        float position = (float) (newValue + this.finalPosition);
        MotionState motionState = this.output;
        motionState.value = position;
        motionState.velocity = (float) newVelocity;
        return motionState;
    }
}
