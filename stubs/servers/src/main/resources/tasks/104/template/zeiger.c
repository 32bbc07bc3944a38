/* Liefert die Summe der n Zahlen ab a. */
int summe(const int *a, int n) {
    /* TODO */
    return 0;
}
