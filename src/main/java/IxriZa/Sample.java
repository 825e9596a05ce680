package IxriZa;

/**
 * One observation for LocalLinearPredictor: the inputs and the output measured at them.
 */
class Sample {
    final double[] inputs;
    final double output;

    Sample(double[] inputs, double output) {
        this.inputs = inputs;
        this.output = output;
    }
}
