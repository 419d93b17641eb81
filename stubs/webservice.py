# Stand-in for the product-data web service that GVWebServices calls (it can't be had here): a small working server on 127.0.0.1:8080 with its own data in catalogue.json.
"""Answers the endpoints the app calls, as the client code reads them:

catalogServer/2/get_cumulative_data   zip of countries, provinces, municipalities, relatives
catalogServer/2/compatibility_veg     verdict of a catalogue product for a diet code
catalogServer/2/suggestions_veg       the other catalogue products that fit the diet
catalogServer/2/create_rating, create_favourite, create_message   recorded feedback
catalogServer/1/report                multipart photo recommendation, kept in a temporary folder

Prints one line for each request it handles.
"""
import email.parser
import email.policy
import io
import json
import os
import sys
import tempfile
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8') as f:
    DATA = json.load(f)
PRODUCTS = {p['barcode']: p for p in DATA['products']}

# What each diet code (GVAllergy.toInt) excludes
EXCLUDES = {
    13: {'meat', 'fish', 'egg', 'milk', 'honey'},  # vegan
    12: {'meat', 'fish'},                          # vegetarian
    11: {'meat', 'fish'},                          # ovo-lacto vegetarian
    16: {'meat', 'fish', 'egg'},                   # lacto vegetarian
    15: {'meat', 'fish', 'milk'},                  # ovo vegetarian
    10: {'meat'},                                  # pescatarian
}
# The Italian name of each excluded substance, as a "traces of" verdict names it
SUBSTANCES = {'meat': 'carne', 'fish': 'pesce', 'egg': 'uova', 'milk': 'latte', 'honey': 'miele'}
SOCIAL_NETWORKS = {'Facebook', 'Twitter'}
REPORTS = tempfile.mkdtemp(prefix='webservice-reports-')
RECORDED = []


def error(message):
    return {'response': {'code': -1, 'messages': [message]}}


def verdict(product, diet):
    """0 fits, 1 only traces of something excluded, 2 holds something excluded; with the faulty
    ingredients: for 2 the ones that hold it, for 1 the excluded substances that may be traced."""
    excluded = EXCLUDES[diet]
    holds = [i['name'] for i in product['ingredients'] if i['from'] in excluded]
    if holds:
        return 2, holds
    traces = [t for i in product['ingredients'] for t in i['traces'] if t in excluded]
    traces = [SUBSTANCES[t] for t in dict.fromkeys(traces)]
    return (1, traces) if traces else (0, [])


def product_json(product, faulty=None):
    label = {'text': product['ingredients_text']}
    if faulty is not None:
        label['na_ingredients'] = [{'name': name} for name in faulty]
    return {'p_name': product['name'], 'p_brand': product['brand'], 'pa_size': product['size'],
            'p_desc': product['description'], 'pa_barcode': product['barcode'], 'p_labels': [label]}


def diet_of(value):
    try:
        diet = int(value)
    except (TypeError, ValueError):
        return None
    return diet if diet in EXCLUDES else None


def cumulative_zip():
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w') as archive:
        for name in ('countries', 'provinces', 'municipalities', 'relatives'):
            archive.writestr(name + '.json', json.dumps({'response': {name: DATA[name]}}))
    return out.getvalue()


def refused(q):
    """The answer to a product request without a barcode or with an unknown diet code, or None."""
    if not q.get('barcode'):
        return error('Codice a barre mancante'), 'no barcode'
    if diet_of(q.get('allergies')) is None:
        return error('Dieta sconosciuta'), 'unknown diet %r' % q.get('allergies')
    return None


def compatibility(q):
    barcode, diet = q['barcode'], diet_of(q['allergies'])
    product = PRODUCTS.get(barcode)
    if product is None:
        return '', 'unknown barcode %s' % barcode
    compatible, faulty = verdict(product, diet)
    return {'compatible': compatible, 'product': product_json(product, faulty)}, \
        '%s diet %d: %d %s' % (barcode, diet, compatible, faulty)


def suggestions(q):
    barcode, diet = q['barcode'], diet_of(q['allergies'])
    fitting = [p for p in DATA['products'] if p['barcode'] != barcode and verdict(p, diet)[0] == 0]
    return [product_json(p) for p in fitting], '%d products fit diet %d' % (len(fitting), diet)


def feedback(kind, q):
    """create_rating, create_favourite and create_message: checked, then recorded."""
    messages = []
    if diet_of(q.get('user_allergies')) is None:
        messages.append('Dieta sconosciuta')
    if not q.get('barcode'):
        messages.append('Codice a barre mancante')
    if not q.get('user_id'):
        messages.append('Utente mancante')
    if kind == 'create_rating' and q.get('rating') not in {'1', '2', '3', '4', '5'}:
        messages.append('Voto non valido')
    if kind == 'create_message':
        if q.get('social_network') not in SOCIAL_NETWORKS:
            messages.append('Social network sconosciuto')
        if not q.get('shared_message'):
            messages.append('Messaggio mancante')
    if messages:
        return {'response': {'code': -1, 'messages': messages}}, 'refused: %s' % '; '.join(messages)
    RECORDED.append((kind, q))
    return {'response': {'code': 0}}, 'recorded %s' % json.dumps(q, ensure_ascii=False)


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, content_type='application/json'):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        endpoint = url.path.rsplit('/', 1)[-1]
        if url.path.startswith('/catalogServer/2/'):
            if endpoint == 'get_cumulative_data':
                self.answer(cumulative_zip(), 'application/zip')
                return self.log('%s for user %s' % (endpoint, q.get('user_id')))
            if endpoint in ('compatibility_veg', 'suggestions_veg'):
                body, said = refused(q) or (compatibility if endpoint == 'compatibility_veg' else suggestions)(q)
            elif endpoint in ('create_rating', 'create_favourite', 'create_message'):
                body, said = feedback(endpoint, q)
            else:
                body = None
            if body is not None:
                self.answer(body)
                return self.log('%s: %s' % (endpoint, said))
        self.send_error(404)

    def do_POST(self):
        if urlparse(self.path).path != '/catalogServer/1/report':
            return self.send_error(404)
        length = int(self.headers.get('Content-Length', 0))
        head = 'Content-Type: %s\r\n\r\n' % self.headers.get('Content-Type', '')
        body = self.rfile.read(length)
        if len(body) < length:
            return self.log('report: the client gave up before the whole body came')
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head.encode() + body)
        fields, photos = {}, []
        folder = tempfile.mkdtemp(dir=REPORTS)
        for part in message.iter_parts():
            name = part.get_param('name', header='content-disposition')
            if part.get_filename():
                path = os.path.join(folder, os.path.basename(part.get_filename()))
                with open(path, 'wb') as photo:
                    photo.write(part.get_payload(decode=True))
                photos.append(path)
            else:
                fields[name] = part.get_payload(decode=True).decode(part.get_content_charset() or 'iso-8859-1')
        RECORDED.append(('report', fields, photos))
        self.answer('')
        self.log('report: %s, photos %s' % (json.dumps(fields, ensure_ascii=False), photos))

    def log(self, line):
        print('webservice', line, flush=True)

    def log_message(self, format, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', 8080), Handler)
    print('webservice listening on 127.0.0.1:8080, reports in', REPORTS, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)
