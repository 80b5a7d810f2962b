package db.session.gcd;

/** Polls the event table again while rows are left to send. */
class RequestCallback implements Runnable {
    final DbGcdManager manager;

    RequestCallback(DbGcdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.scheduleQuery();
    }
}
