package IxriZa;

/**
 * What the table listing reads at the moment: the user's groups, the access rules, the models
 * with permissions checked, or the models without.
 */
public enum ReadPhase {
    READ_USER_GROUPS, READ_ACLS, READ_SYSTEM_MODELS, READ_MODELS_UNCHECKED
}
